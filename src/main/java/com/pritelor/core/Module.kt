package com.pritelor.core

import android.database.Cursor
import android.view.View

import com.pritelor.mvi.view.GenericListAdapter
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.screen.ScreenComponent
import com.selbero.azimov.adapter.EventAdapter
import com.selbero.azimov.adapter.UnifiedMviNotesListAdapter
import com.selbero.azimov.fragments.notes.view.model.GenericViewModel
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject

/**
 * Contract for a unit that contributes components and UI hooks to the product. Every hook has a
 * default body that returns null, so an implementation overrides only what it provides.
 */
interface Module {

    /**
     * The module's identifier
     */
    val identifier: String

    /**
     * The module's version
     */
    val version: String

    /**
     * Returns all custom provided implementations of [AppComponent]
     */
    fun getAppComponents(): Array<ComponentBundle<out AppComponent>>? {
        // A null result means the module contributes no app components; it is distinct from an
        // empty array.
        return null
    }

    /**
     * Returns all custom provided implementations of [ScreenComponent]
     */
    fun getScreenComponents(): Array<ComponentBundle<out ScreenComponent>>? {
        // A null result means the module contributes no screen components.
        return null
    }

    /**
     * The suggested replacement is null, so callers already have to treat a missing custom adapter
     * as the normal case.
     */
    @Deprecated("To be removed in an upcoming major", replaceWith = ReplaceWith("null"))
    fun getEventAdapterCustom(
        activity: androidx.fragment.app.FragmentActivity, cursor: Cursor, itemClickListener: View.OnClickListener
    ): Map<String, EventAdapter>? {
        // The returned map is keyed by String, so a caller chooses the adapter by a string key.
        return null
    }

    /**
     * Returning null keeps the core unified notes adapter.
     */
    fun getCustomUnifiedNotesAdapter(activity: androidx.fragment.app.FragmentActivity): UnifiedMviNotesListAdapter? {
        return null
    }

    /**
     * Used to replace the core schedule adapter with an [MviListAdapter]
     */
    fun getScheduleAdapterCore(activity: androidx.fragment.app.FragmentActivity): MviListAdapter<out GenericViewModel>?  {
        // Returning null keeps the core schedule adapter.
        return null
    }

    /**
     * Used to replace the core schedule adapter with a [GenericListAdapter]
     */
    fun getScheduleListAdapterCore(activity: androidx.fragment.app.FragmentActivity): GenericListAdapter<GenericViewModel>?  {
        // Returning null keeps the core schedule adapter. This hook and getScheduleAdapterCore are
        // separate ways to replace the same adapter, one with each adapter type.
        return null
    }

    /**
     * Provider hooks for [DetailsSection]
     */
    fun getDetailSectionProviders(): Map<String, (Cursor, DetailsView?, DataObject) -> DetailsSection>? {
        // Each factory builds a section from a cursor, an optional DetailsView that may be null,
        // and the DataObject, keyed by String. A null result means the module adds no sections.
        return null
    }
}
