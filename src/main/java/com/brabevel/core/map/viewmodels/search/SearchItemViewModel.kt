package com.brabevel.core.map.viewmodels.search

import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiGroup

/**
 * A row of the search results: one POI, or a group of POIs of the same kind that can be
 * expanded.
 */
sealed class SearchItemViewModel {
    open var isExpanded: Boolean = false

    data class PoiViewModel(val poi: Poi?, val locationText: String?) : SearchItemViewModel()

    class PoiGroupViewModel(
        val id: String,
        val poiGroup: PoiGroup,
        val childPois: List<Poi>,
        val locationText: String?,
        override var isExpanded: Boolean,
        val imageUrl: String?
    ) : SearchItemViewModel()
}
