/*
 * Turns the details screen's intents into two outputs: state drives the body and snackBarData
 * drives the undo snackbar. A Load intent collects the activity from the get use case and rebuilds
 * the whole state on each emission, keeping the list id it was given. A status-change intent sends
 * the new status, with that stored list id, to the update use case. On each activity-list answer
 * it replaces the shown activity and publishes snackbar data. A Load intent has to come before a
 * status change, because the change reads listId from the state, and listId is empty until a load
 * stores it.
 */
package com.pritelor.library.feature.discover.view.model.attendeejourney

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyChecklistResponse
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.GetAttendeeJourneyActivityUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.UpdateAttendeeJourneyActivityStatusUseCase
import com.pritelor.library.feature.discover.view.attendeejourney.AttendeeJourneyActivityDetailsIntent
import com.pritelor.library.feature.discover.view.model.attendeejourney.snackbar.AttendeeJourneyDetailsSnackBarData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The attendee-journey activity details screen: loads one activity and changes its status (the
 * change is stored on the device and synced with the checklist), offering an undo snackbar.
 */
class AttendeeJourneyActivityDetailsViewModel(
    private val getActivityUseCase: GetAttendeeJourneyActivityUseCase,
    private val updateActivityStatusUseCase: UpdateAttendeeJourneyActivityStatusUseCase,
) : ViewModel() {

    /**
     * Starts as Loading with no activity and an empty listId. load replaces it whole and
     * changeStatus copies it.
     */
    private val _state = MutableStateFlow(AttendeeJourneyActivityDetailsUiState())
    val state: StateFlow<AttendeeJourneyActivityDetailsUiState> = _state.asStateFlow()

    /**
     * Null until the first activity-list answer to a status change, then holds the latest change;
     * nothing here sets it back to null.
     */
    private val _snackBarData = MutableStateFlow<AttendeeJourneyDetailsSnackBarData?>(null)
    val snackBarData: StateFlow<AttendeeJourneyDetailsSnackBarData?> = _snackBarData.asStateFlow()

    fun onIntent(intent: AttendeeJourneyActivityDetailsIntent) {
        when (intent) {
            is AttendeeJourneyActivityDetailsIntent.Load -> load(intent.activityId, intent.listId)
            is AttendeeJourneyActivityDetailsIntent.ChangeActivityStatus -> changeStatus(intent)
        }
    }

    /**
     * Every emission of the activity flow rebuilds the state, so later changes to the stored
     * activity show up here. A null emission switches the body to Empty.
     */
    private fun load(activityId: String, listId: String) {
        viewModelScope.launch {
            getActivityUseCase(activityId).collect { activity ->
                _state.value = AttendeeJourneyActivityDetailsUiState(
                    detailViewState = if (activity == null) ActivityDetailsViewState.Empty else ActivityDetailsViewState.Data,
                    attendeeJourneyActivity = activity,
                    listId = listId,
                )
            }
        }
    }

    private fun changeStatus(intent: AttendeeJourneyActivityDetailsIntent.ChangeActivityStatus) {
        // Read before the coroutine starts, from the state a prior load stored. If no load has
        // run, this is the empty default.
        val listId = _state.value.listId
        viewModelScope.launch {
            updateActivityStatusUseCase(
                AttendeeJourneyActivityStatus(intent.activityId, intent.activityStatus),
                listId,
                null
            ).collect { response ->
                if (response is AttendeeJourneyChecklistResponse.ActivityList) {
                    // The answer carries the whole checklist, and only the entry with the changed
                    // id is taken. If that entry is missing, the shown activity stays as it was,
                    // but the snackbar below is still published.
                    response.activityList.firstOrNull { it.id == intent.activityId }?.let { activity ->
                        _state.value = _state.value.copy(
                            detailViewState = ActivityDetailsViewState.Data,
                            attendeeJourneyActivity = activity,
                        )
                    }
                    // Built after the copy above, so attendeeJourneyUiState already holds the
                    // updated activity. undoActivityStatus and undo pass through from the intent
                    // unchanged.
                    _snackBarData.value = AttendeeJourneyDetailsSnackBarData(
                        activityId = intent.activityId,
                        activityStatus = intent.activityStatus,
                        undoActivityStatus = intent.undoActivityStatus,
                        undo = intent.undo,
                        attendeeJourneyUiState = _state.value,
                    )
                }
            }
        }
    }
}
