/*
 * Buckets schedule items by venue and keeps the first-seen order of groups and of items within
 * each group.
 */
package com.pritelor.pointr.domain

import com.pritelor.pointr.domain.model.PointrScheduleItem

class ScheduleItemByVenueGrouper {

    fun apply(
        value: List<PointrScheduleItem>
    ): Map<ScheduleItemGroup, List<PointrScheduleItem>> = value.groupBy(getKeySelector())

    private fun getKeySelector(): (item: PointrScheduleItem) -> ScheduleItemGroup =
        { item ->
            item.venueId?.let { venueId ->
                VenueScheduleItemGroup(venueId.id)
            } ?: TbaScheduleItemGroup
        }
}
