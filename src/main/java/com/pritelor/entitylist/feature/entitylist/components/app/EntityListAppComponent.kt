package com.pritelor.entitylist.feature.entitylist.components.app

import com.pritelor.core.AppComponent
import com.pritelor.entitylist.feature.entitylist.view.EntityListViewModel

/**
 * The entity lists (sessions, speakers, exhibitors ...) of the event.
 */
interface EntityListAppComponent : AppComponent {
    /** The list of the entities whose details_display_type is [type]. */
    fun getEntityListViewModel(type: String): EntityListViewModel
}
