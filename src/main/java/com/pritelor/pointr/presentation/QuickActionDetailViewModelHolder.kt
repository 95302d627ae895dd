/*
 * Pairs a schedule item with a session view model, the latter being optional.
 */
package com.pritelor.pointr.presentation

import com.pritelor.library.feature.schedule.view.model.ScheduleSessionViewModel
import com.pritelor.pointr.domain.model.PointrScheduleItem

data class QuickActionDetailViewModelHolder(
    val scheduleItem: PointrScheduleItem,
    val sessionViewModel: ScheduleSessionViewModel?
)
