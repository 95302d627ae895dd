package com.pritelor.detail

import android.database.Cursor
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * The detail sections the modules provide, by section key.
 */
class DetailSectionProviderFactory {
    private val providers = mutableMapOf<String, (Cursor, DetailsView?, DataObject) -> DetailsSection>()

    @Synchronized
    fun set(key: String, provider: (Cursor, DetailsView?, DataObject) -> DetailsSection) {
        providers[key] = provider
    }

    /** The provider of the sections of the given key (a details_display style), null if none. */
    @Synchronized
    fun get(key: String): ((Cursor, DetailsView?, DataObject) -> DetailsSection)? = providers[key]
}
