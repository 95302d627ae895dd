/*
 * Holds one immutable snapshot of the schedule screen: the loading, data and error fields required
 * by MviDataState, plus position data, change flags, take-over state, auth state and initializer.
 * The defaults describe an idle, empty, unauthenticated screen.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.view.init.ScheduleInitializer
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel

data class ScheduleViewState(
    override val loading: Boolean = false,
    override val data: ScheduleDataViewModel? = null,
    override val error: Throwable? = null,
    val positionData: PositionDataViewModel? = null,
    val dataChanged: Boolean = false,
    val takeOverRenderState: TakeOverRenderState = TakeOverRenderState.Empty,
    val authState: AuthState = AuthState.NOT_AUTHENTICATED,
    val initializer: ScheduleInitializer? = null,
    val filtersChanged: Boolean = false
) : MviDataState<ScheduleDataViewModel>
