package com.pritelor.library.feature.discover.view.init

import com.pritelor.library.feature.discover.domain.SourceType
import com.pritelor.library.feature.discover.domain.TimeframeType
import com.pritelor.library.feature.discover.view.model.container.ContainerType

/**
 * Discover More screen data model, to indicate which content to show
 */
data class DiscoverMore(
    val id: String,                 // Unique id for the Discover More content
    val discoverName: String,       // The Main display name for the Discover More content
    val type: ContainerType,        // The type for the Discover More content instance
    val containerTitle: String,     // The Main display title for the Related Item content
    val source: SourceType? = null,       // The Primary Source of content for this Discover More.. DISCOVER RELATED
    val objType: String? = null,    // The Optional source object type for start filter.
    val subType: String? = null,    // The Optional source object subType for start filter.
    val detailDisplayType: String? = null,  // The Optional detail display type. Marker for OnClick.
    val timeframe: TimeframeType = TimeframeType.TODAY, // Internal filter settings
    val listId: String? = null,     // Internal filter settings
)
