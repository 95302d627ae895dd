/*
 * Partial states that each turn the previous ScheduleListViewState into the next one through
 * reduce. Loading, Error, Empty and Data build a new state, so any field they do not pass is
 * dropped. Position and the two take-over variants copy the previous state and change only some
 * fields. Data and Position move the take-over render state on with nextState, while
 * AddTakeOverAction and TakeOverActionConsumed add or remove one action from it.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.mvi.model.MviPartialState
import java.io.Serializable

sealed class PartialScheduleListViewState : MviPartialState<ScheduleListViewState>(), Serializable {
  class Loading : PartialScheduleListViewState() {
    override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
      // A new state instead of a copy, so data, error, position and the take-over state all fall
      // back to their constructor defaults.
      return ScheduleListViewState(
        loading = true
      )
    }
  }

  data class Error(
    private val reason: Throwable
  ) : PartialScheduleListViewState() {
    override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
      return ScheduleListViewState(
        error = reason
      )
    }
  }

  class Empty : PartialScheduleListViewState() {
    override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
      return ScheduleListViewState(
        data = null
      )
    }
  }

  data class Data(
    private val data: List<ScheduleViewModel>
  ) : PartialScheduleListViewState() {
    override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
      // Data also builds a new state, so position goes back to its default, but the take-over
      // state is carried forward one step.
      val takeOverRenderState = previousState.takeOverRenderState.nextState()

      return ScheduleListViewState(
        loading = false,
        data = data,
        error = null,
        takeOverRenderState = takeOverRenderState
      )
    }
  }

  data class Position(
    private val position: Int?
  ) : PartialScheduleListViewState() {
    override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
      val takeOverRenderState = previousState.takeOverRenderState.nextState()

      // Keeps data and error from the previous state, and a null position is stored as it is.
      return previousState.copy(
        loading = false,
        position = position,
        takeOverRenderState = takeOverRenderState
      )
    }
  }

  data class AddTakeOverAction(
    val actionModel: ActionModel
  ) : PartialScheduleListViewState() {
    override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
      val takeOverRenderState = previousState.takeOverRenderState
        .plus(actionModel)

      return previousState.copy(
        takeOverRenderState = takeOverRenderState
      )
    }
  }

  data class TakeOverActionConsumed(
    val actionModel: ActionModel
  ) : PartialScheduleListViewState() {
    override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
      val takeOverRenderState = previousState.takeOverRenderState
        .minus(actionModel)

      return previousState.copy(
        takeOverRenderState = takeOverRenderState
      )
    }
  }
}
