/*
 * Holds a list of schedule items, one focused item and the source they came from.
 */
package com.pritelor.pointr.presentation.model

import com.pritelor.pointr.domain.model.PointrScheduleItem

data class VenueScheduleItemsDataUI(
    val sourceType: VenueScheduleItemsSourceType,
    val focused: PointrScheduleItem,
    val scheduleItems: List<PointrScheduleItem>,
)
