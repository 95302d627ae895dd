/*
 * Each subclass is one step of a reducer. Its reduce takes the previous ScheduleViewState and
 * returns the next one, either rebuilt from defaults or copied with some fields changed. Data and
 * FilterChange hand data, the previous position data and the initializer to
 * PositionUpdater.updateData, and Position calls PositionUpdater.update. The Boolean flags carry
 * context between steps. FilterChange sets filtersChanged, which makes the next Data step stop
 * passing the old data. Data, Position and AuthStateChange advance takeOverRenderState with
 * nextState().
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.view.model.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.model.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionUpdater
import com.pritelor.mvi.model.MviPartialState
import java.io.Serializable

sealed class PartialScheduleViewState : MviPartialState<ScheduleViewState>(), Serializable {

	class Loading : PartialScheduleViewState() {
		/**
		 * Builds a fresh state, so data, error, position data and auth state go back to
		 * constructor defaults; only the initializer survives until Data consumes it.
		 */
		override fun reduce(previousState: ScheduleViewState) = ScheduleViewState(loading = true, initializer = previousState.initializer)
	}

	class Empty : PartialScheduleViewState() {
		override fun reduce(previousState: ScheduleViewState) = ScheduleViewState(data = null, initializer = previousState.initializer)
	}

	data class Error(private val reason: Throwable) : PartialScheduleViewState() {
		/**
		 * The initializer is not carried over either, so after an error nothing is left of the
		 * previous state except what the defaults give.
		 */
		override fun reduce(previousState: ScheduleViewState) = ScheduleViewState(error = reason)
	}

	data class Data(
		private val data: ScheduleDataViewModel,
		private val positionUpdater: PositionUpdater,
		private val authState: AuthState
	) : PartialScheduleViewState() {
		override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
			// Once FilterChange has set filtersChanged, the old data is passed to updateData as
			// null, just as FilterChange itself does, rather than as a base to compare against.
			val previousData = previousState.data
				.takeUnless { previousState.filtersChanged }
			val positionData = positionUpdater.updateData(
				previousData,
				data,
				previousState.positionData,
				previousState.initializer
			)
			val takeOverRenderState = previousState.takeOverRenderState.nextState()
			return ScheduleViewState(
				loading = false,
				data = data,
				error = null,
				positionData = positionData,
				dataChanged = true,
				takeOverRenderState = takeOverRenderState,
				authState = authState,
				initializer = null,
				filtersChanged = false
			)
		}
	}

	class FilterChange(
		private val positionUpdater: PositionUpdater
	) : PartialScheduleViewState() {
		override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
			// With no data loaded the state is returned unchanged, so filtersChanged stays false
			// and a later Data step still passes the old data.
			val data = previousState.data ?: return previousState
			val positionData = positionUpdater.updateData(
				null,
				data,
				previousState.positionData,
				previousState.initializer
			)
			return previousState.copy(
				positionData = positionData,
				filtersChanged = true,
			)
		}
	}

	data class Position(private val positionUpdater: PositionUpdater) : PartialScheduleViewState() {
		override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
			val positionData = positionUpdater.update(previousState.data, previousState.positionData)
			return previousState.copy(
				filtersChanged = false,
				takeOverRenderState = previousState.takeOverRenderState.nextState(),
				dataChanged = false,
				positionData = positionData
			)
		}
	}

	data class AuthStateChange(val newAuthState: AuthState) : PartialScheduleViewState() {
		override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
			val data = previousState.data?.copy(
				pages = previousState.data.pages.map { page ->
					page.copy(
						authState = newAuthState
							.takeIf { page.authState != null }
					)
				}
			)
			val positionData = previousState.positionData?.copy(
				updates = null
			)
			return previousState.copy(
				data = data,
				positionData = positionData,
				dataChanged = true,
				takeOverRenderState = previousState.takeOverRenderState.nextState(),
				authState = newAuthState
			)
		}
	}

	data class TakeOverActionConsumed(val actionModel: ActionModel) : PartialScheduleViewState() {
		override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
			// Removes the consumed action, while AddTakeOverAction below adds one; neither step
			// calls nextState().
			val takeOverRenderState = previousState.takeOverRenderState.minus(actionModel)
			val positionData = previousState.positionData?.copy(
				updates = null
			)
			return previousState.copy(
				data = previousState.data,
				positionData = positionData,
				dataChanged = false,
				takeOverRenderState = takeOverRenderState
			)
		}
	}

	data class AddTakeOverAction(val actionModel: ActionModel) : PartialScheduleViewState() {
		override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
			val takeOverRenderState = previousState.takeOverRenderState.plus(actionModel)
			val positionData = previousState.positionData?.copy(
				updates = null
			)
			return previousState.copy(
				data = previousState.data,
				positionData = positionData,
				dataChanged = false,
				takeOverRenderState = takeOverRenderState
			)
		}
	}

	/**
	 * Compares by runtime class only, so two Loading, Empty or FilterChange instances are always
	 * equal; data subclasses generate their own field-based equals.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false
		return true
	}

	override fun hashCode(): Int {
		return javaClass.hashCode()
	}
}
