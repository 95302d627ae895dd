/*
 * Holds the current page, day and schedule positions, plus optional pending updates and
 * user-chosen day and schedule positions that default to null.
 */
package com.pritelor.library.feature.schedule.view.model.position

data class PositionDataViewModel(
    val pagePosition: PositionViewModel.Page,
    val dayPosition: PositionViewModel.Day,
    val schedulePositions: List<PositionViewModel.Schedule>,

    val updates: List<PositionUpdate<*>>? = null,

    val userDayPosition: PositionViewModel.Day? = null,
    val userSchedulePosition: PositionViewModel.Schedule? = null
)
