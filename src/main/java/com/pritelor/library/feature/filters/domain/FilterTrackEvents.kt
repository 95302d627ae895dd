package com.pritelor.library.feature.filters.domain

import com.pritelor.analytics2.domain.TrackEvent

/**
 * The My Agenda public/private selector was applied with [filterName] ("All", "Public sessions",
 * "Private meetings").
 */
class PublicPrivateTrackEvent(filterName: String) : TrackEvent {
    override val name: String = "schedule_public_private_filter.v1"
    override val properties: Map<String, Any?> = mapOf("filterName" to filterName)
}

/**
 * A filter of the schedule was applied from its bottom sheet or its chip: its kind, the group's
 * name, where, and the ids and names chosen.
 */
class BottomSheetFilterTrackEvent(
    filterType: String,
    filterGroupName: String,
    source: String,
    filterIds: List<Any>,
    filterNames: List<String>
) : TrackEvent {
    override val name: String = "schedule_filter_apply.v1"
    override val properties: Map<String, Any?> = mapOf(
        "filterType" to filterType,
        "filterGroupName" to filterGroupName,
        "source" to source,
        "filterIds" to filterIds,
        "filterNames" to filterNames,
    )
}
