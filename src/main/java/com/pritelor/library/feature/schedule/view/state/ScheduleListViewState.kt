/*
 * Immutable list-screen state holding the schedule models, an optional position and a take-over
 * render state that starts empty.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel

data class ScheduleListViewState(
	override val loading: Boolean = false,
	override val data: List<ScheduleViewModel>? = null,
	override val error: Throwable? = null,
	val position: Int? = null,
	val takeOverRenderState: TakeOverRenderState = TakeOverRenderState.Empty
) : MviDataState<List<ScheduleViewModel>>
