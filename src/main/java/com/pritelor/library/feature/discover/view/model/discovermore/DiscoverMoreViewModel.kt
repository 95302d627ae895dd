/*
 * Loads the one container a DiscoverMore names and exposes it as DiscoverMoreUiState. load cancels
 * the earlier load and listener jobs, then picks a source by container type. The three session
 * types collect ScheduleViewModel lists through collectSessions. The checklist type goes through
 * collectActivities, which restarts a listener for status changes made elsewhere after every
 * answer. updateActivityStatus writes one status through the update use case and shows the
 * checklist it returns. loadJob and updatesJob are the shared state that keeps at most one loader
 * and one listener running.
 */
package com.pritelor.library.feature.discover.view.model.discovermore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.discover.config.DiscoverConfig
import com.pritelor.library.feature.discover.domain.GetDiscoverFeaturedSessionsUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverRecommendationUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverUpNextSessionsUseCase
import com.pritelor.library.feature.discover.domain.SourceType
import com.pritelor.library.feature.discover.domain.model.attendeejourney.ActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyChecklistResponse
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.CollectActivityStatusUpdatesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.GetAttendeeJourneyActivitiesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.UpdateAttendeeJourneyActivityStatusUseCase
import com.pritelor.library.feature.discover.view.DiscoverViewModelTransformer
import com.pritelor.library.feature.discover.view.init.DiscoverMore
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyUiState
import com.pritelor.library.feature.discover.view.model.container.ContainerType
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.discover.view.model.container.activities
import com.pritelor.library.feature.discover.view.model.container.currentState
import com.pritelor.library.feature.discover.view.model.sessions.SessionsUiState
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.time.ZonedDateTime

/**
 * The Discover More screen: every item of the one container its Nav names (featured, up next or
 * recommended sessions, or an attendee-journey checklist), not only the first ones the Discover
 * screen shows. Status changes of the checklist's activities made elsewhere are applied as they come.
 */
open class DiscoverMoreViewModel(
    private val config: DiscoverConfig,
    private val getDiscoverFeaturedSessionsUseCase: GetDiscoverFeaturedSessionsUseCase,
    private val getDiscoverRecommendationUseCase: GetDiscoverRecommendationUseCase,
    private val getDiscoverUpNextSessionsUseCase: GetDiscoverUpNextSessionsUseCase,
    private val discoverViewModelTransformer: DiscoverViewModelTransformer,
    private val actionsUseCase: ActionsUseCase<TemporalScheduleItem>,
    private val actionRegistry: ActionRegistry,
    private val actionInvocationUseCase: ActionInvocationUseCase,
    private val getAttendeeJourneyActivitiesUseCase: GetAttendeeJourneyActivitiesUseCase,
    private val updateAttendeeJourneyActivityStatusUseCase: UpdateAttendeeJourneyActivityStatusUseCase,
    private val collectActivityStatusUpdatesUseCase: CollectActivityStatusUpdatesUseCase,
) : ViewModel() {

    /**
     * Replaced whole when a load starts, so the previous container never shows under a new Nav.
     * Later emissions copy it and swap only the container.
     */
    private val _state = MutableStateFlow(DiscoverMoreUiState())
    val state = _state.asStateFlow()

    /**
     * The running load, cancelled by the next load so that an older container's flow cannot
     * overwrite the new one.
     */
    private var loadJob: Job? = null

    /**
     * The listener started by collectActivityChanges. It is cancelled on each new load and before
     * each restart, so only the latest checklist snapshot is patched.
     */
    private var updatesJob: Job? = null

    /** Loads [discoverMore]'s container; a type this screen does not list leaves the container empty. */
    open fun load(discoverMore: DiscoverMore) {
        loadJob?.cancel()
        updatesJob?.cancel()
        // One timestamp for the whole load, given to every session use case, so all of them share
        // the same current time.
        val date = ZonedDateTime.now()
        loadJob = viewModelScope.launch {
            when (discoverMore.type) {
                ContainerType.FEATURED_SESSIONS ->
                    collectSessions(discoverMore, getDiscoverFeaturedSessionsUseCase.getFeaturedSessions(ALL, date))
                ContainerType.UP_NEXT -> collectSessions(
                    discoverMore,
                    getDiscoverUpNextSessionsUseCase.getSessions(discoverMore.timeframe, ALL, date).map { it.sessions }
                )
                // A missing source falls back to EVENTBASE and is sent lowercased, so EVENTBASE
                // goes out as "eventbase". A missing object type falls back to "e", and subType is
                // passed as it is, null included.
                ContainerType.RECOMMENDATIONS -> collectSessions(
                    discoverMore,
                    getDiscoverRecommendationUseCase.getRecommendations(
                        (discoverMore.source ?: SourceType.EVENTBASE).name.lowercase(),
                        discoverMore.objType ?: "e",
                        discoverMore.subType,
                        ALL,
                        date
                    )
                )
                ContainerType.ATTENDEE_JOURNEY -> collectActivities(discoverMore)
                else -> _state.value = DiscoverMoreUiState()
            }
        }
    }

    private suspend fun collectSessions(discoverMore: DiscoverMore, sessions: Flow<List<ScheduleViewModel>>) {
        // Shows Loading with no sessions before the first emission, so the screen does not keep
        // showing the previous container while the query runs.
        _state.value = DiscoverMoreUiState(sessionsState(discoverMore, ContainerViewState.Loading, emptyList()))
        try {
            // Each emission replaces the whole list: an empty list becomes Empty and any other
            // list becomes Data.
            sessions.collect { list ->
                val viewState = if (list.isEmpty()) ContainerViewState.Empty else ContainerViewState.Data
                _state.value = _state.value.copy(container = sessionsState(discoverMore, viewState, list))
            }
        } catch (e: Exception) {
            // Cancellation is rethrown, so a load cancelled by the next load ends quietly instead
            // of showing Error. Any other failure from the flow shows Error with no sessions and
            // ends the collection.
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(container = sessionsState(discoverMore, ContainerViewState.Error, emptyList()))
        }
    }

    private fun sessionsState(discoverMore: DiscoverMore, viewState: ContainerViewState, sessions: List<ScheduleViewModel>) =
        SessionsUiState(
            id = discoverMore.id,
            title = discoverMore.containerTitle,
            type = discoverMore.type,
            currentState = viewState,
            sessions = sessions
        )

    private suspend fun collectActivities(discoverMore: DiscoverMore) {
        // The base checklist state, reused for every answer and for the error, so id, title and
        // listId stay the same throughout. A missing listId becomes an empty string.
        val loading = AttendeeJourneyUiState(
            id = discoverMore.id,
            title = discoverMore.containerTitle,
            type = discoverMore.type,
            listId = discoverMore.listId.orEmpty()
        )
        _state.value = DiscoverMoreUiState(loading)
        try {
            // activities() throws on an Error answer. The catch below turns that into the Error
            // state and ends this collection.
            getAttendeeJourneyActivitiesUseCase(null, discoverMore.listId.orEmpty()).collect { response ->
                val activities = response.activities()
                val uiState = loading.copy(currentState = currentState(activities), attendeeJourneyActivities = activities)
                _state.value = _state.value.copy(container = uiState)
                // Each answer restarts the listener with this snapshot, because
                // collectActivityChanges copies the container it is given, not the current state.
                collectActivityChanges(uiState)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            _state.value = _state.value.copy(container = loading.copy(currentState = ContainerViewState.Error))
        }
    }

    /**
     * Stores [status] as the attendee's status of the activity [activityId] of [container]'s
     * checklist; the checklist as it now stands is shown.
     */
    open fun updateActivityStatus(container: AttendeeJourneyUiState, activityId: String, status: ActivityStatus) {
        viewModelScope.launch {
            // The result is built on the container passed in, not on _state. Answers other than
            // ActivityList are skipped, leaving the screen unchanged.
            updateAttendeeJourneyActivityStatusUseCase(AttendeeJourneyActivityStatus(activityId, status), container.listId)
                .collect { response ->
                    val activities = (response as? AttendeeJourneyChecklistResponse.ActivityList)?.activityList ?: return@collect
                    _state.value = _state.value.copy(
                        container = container.copy(currentState = currentState(activities), attendeeJourneyActivities = activities)
                    )
                }
        }
    }

    /** Status changes of this checklist's activities, applied to [container]. */
    private fun collectActivityChanges(container: AttendeeJourneyUiState) {
        // Cancelled first, so each new snapshot has exactly one listener.
        updatesJob?.cancel()
        updatesJob = viewModelScope.launch {
            collectActivityStatusUpdatesUseCase.collectActivityUpdates { updates ->
                if (updates.listId == container.listId) {
                    _state.value = _state.value.copy(
                        container = container.copy(
                            currentState = currentState(updates.activities),
                            attendeeJourneyActivities = updates.activities
                        )
                    )
                }
            }
        }
    }

    private companion object {
        /** The Discover More screen lists every item of its container. */
        const val ALL = Int.MAX_VALUE
    }
}
