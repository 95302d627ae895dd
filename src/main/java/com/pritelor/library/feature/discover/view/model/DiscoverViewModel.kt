/*
 * Turns a Discover screen definition into UI state for its containers and keeps that state
 * current. load fetches the definition into rawDiscoverData. processResponseToUiState then filters
 * the containers by auth state, publishes a Success state holding each container's initial state,
 * and starts one coroutine per data-backed container; each coroutine writes its results back by
 * container id through updateSpecificContainerState. The auth collector in init re-runs this
 * processing on every auth change, cancelling the earlier container coroutines first. View intents
 * pass through a shared flow that init dispatches, and take-over actions queue inside the Success
 * state until the view consumes them.
 */
package com.pritelor.library.feature.discover.view.model

import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionRegistry
import com.pritelor.actions.integration.domain.ActionInvocationUseCase
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.discover.analytics.DiscoverTrackEvent
import com.pritelor.library.feature.discover.domain.GetDiscoverAuthUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverFeaturedSessionsUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverRecommendationUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverUpNextSessionsUseCase
import com.pritelor.library.feature.discover.domain.GetDiscoverUseCase
import com.pritelor.library.feature.discover.domain.model.Container
import com.pritelor.library.feature.discover.domain.model.Discover
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyActivityStatus
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyChecklistResponse
import com.pritelor.library.feature.discover.domain.model.attendeejourney.AttendeeJourneyContainer
import com.pritelor.library.feature.discover.view.model.container.activities
import com.pritelor.library.feature.discover.domain.model.featured.FeaturedSessionsContainer
import com.pritelor.library.feature.discover.domain.model.quicklinks.QuickLinksContainer
import com.pritelor.library.feature.discover.domain.model.recommendations.EntitiesRecommendationsContainer
import com.pritelor.library.feature.discover.domain.model.recommendations.RecommendationsContainer
import com.pritelor.library.feature.discover.domain.model.upnext.UpNextSessionsContainer
import com.pritelor.library.feature.discover.domain.model.welcome.WelcomeContainer
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.CollectActivityStatusUpdatesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.GetAttendeeJourneyActivitiesUseCase
import com.pritelor.library.feature.discover.domain.usecase.attendeejourney.UpdateAttendeeJourneyActivityStatusUseCase
import com.pritelor.library.feature.discover.view.DiscoverViewModelTransformer
import com.pritelor.library.feature.discover.view.common.LayoutType
import com.pritelor.library.feature.discover.view.model.attendeejourney.AttendeeJourneyUiState
import com.pritelor.library.feature.discover.view.model.attendeejourney.snackbar.AttendeeJourneyContainerSnackBarData
import com.pritelor.library.feature.discover.view.model.container.ContainerType
import com.pritelor.library.feature.discover.view.model.container.ContainerUiState
import com.pritelor.library.feature.discover.view.model.container.ContainerViewState
import com.pritelor.library.feature.discover.view.model.container.currentState
import com.pritelor.library.feature.discover.view.model.discover.DiscoverUiState
import com.pritelor.library.feature.discover.view.model.entities.EntitiesUiState
import com.pritelor.library.feature.discover.view.model.quicklinks.QuickLinksUiState
import com.pritelor.library.feature.discover.view.model.sessions.SessionsUiState
import com.pritelor.library.feature.discover.view.model.welcome.WelcomeUiState
import com.pritelor.library.feature.discover.view.sections.entity.ImageLayout
import com.pritelor.library.feature.discover.view.theme.DiscoverTheme
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.view.state.TakeOverRenderState
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.selbero.azimov.Controller
import com.selbero.azimov.util.ViewUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asFlow
import java.time.ZonedDateTime
import java.util.Locale

/**
 * Screen state holder. getAuthUseCase is a plain constructor parameter, used only by the auth
 * collector in init. The class is open and load is protected open, so a subclass can change how
 * the definition is fetched and still keep the container processing.
 */
open class DiscoverViewModel(
    getAuthUseCase: GetDiscoverAuthUseCase,
    private val getDiscoverUseCase: GetDiscoverUseCase,
    private val getDiscoverFeaturedSessionsUseCase: GetDiscoverFeaturedSessionsUseCase,
    internal val getDiscoverRecommendationUseCase: GetDiscoverRecommendationUseCase,
    private val getDiscoverUpNextSessionsUseCase: GetDiscoverUpNextSessionsUseCase,
    internal val discoverViewModelTransformer: DiscoverViewModelTransformer,
    private val actionsUseCase: ActionsUseCase<TemporalScheduleItem>,
    internal val actionRegistry: ActionRegistry,
    private val actionInvocationUseCase: ActionInvocationUseCase,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase,
    private val userManager: UserManager,
    private val getAttendeeJourneyActivitiesUseCase: GetAttendeeJourneyActivitiesUseCase,
    private val updateAttendeeJourneyActivityStatusUseCase: UpdateAttendeeJourneyActivityStatusUseCase,
    private val collectActivityStatusUpdatesUseCase: CollectActivityStatusUpdatesUseCase,
    private val discoverTheme: DiscoverTheme,
    private val scheduleTheme: ScheduleTheme
) : ViewModel() {

    /**
     * Starts as (discoverTheme, false). The init block loads the theme's resources on a background
     * dispatcher and then flips the flag, so collectors get a new value once loading finishes.
     */
    private val _discoverThemeState = MutableStateFlow(Pair(discoverTheme, false))

    /**
     * A Pair of [DiscoverTheme] which has resources loaded, and the loaded state (which is the
     * second item in the pair).
     *
     * Whenever resources have loaded, the second item in the pair will be flipped - this can
     * be used to trigger recompositions which depends on any changes in the resources referenced
     * by the theme.
     */
    val discoverThemeState = _discoverThemeState.asStateFlow()

    /**
     * Single source of screen state, written by load, processResponseToUiState,
     * updateSpecificContainerState and the take-over functions. Container loaders never write it
     * directly; they go through updateSpecificContainerState, which swaps one container by id.
     */
    internal val _state = MutableStateFlow<DiscoverUiState>(DiscoverUiState.Uninitialized)
    val state = _state.asStateFlow()

    /**
     * Null means no snackbar is pending. showSnackBar is the only writer in this class, so a value
     * stays until it is replaced.
     */
    private val _snackBarData = MutableStateFlow<AttendeeJourneyContainerSnackBarData?>(null)
    val snackBarData = _snackBarData.asStateFlow()
    internal fun showSnackBar(data: AttendeeJourneyContainerSnackBarData) {
        _snackBarData.value = data
    }

    /**
     * Holds NOT_AUTHENTICATED until the auth flow's first emission. load reads the value in effect
     * when its fetch returns, and containerFilter hides the logged-in-only containers for any
     * value other than AUTHENTICATED.
     */
    internal val _authState = MutableStateFlow(AuthState.NOT_AUTHENTICATED)
    val authState = _authState.asStateFlow()
    /**
     * Last fetched definition, kept so an auth change can rebuild the UI without fetching again.
     * load resets it to null before fetching, so an auth emission that arrives during the fetch
     * does not reprocess the previous screen's data.
     */
    internal var rawDiscoverData: Discover? = null
    /**
     * Coroutines that processResponseToUiState starts for the current containers. They are
     * cancelled and cleared at the start of each processing pass, so collectors from an earlier
     * pass cannot overwrite the new state. attendeeJourneyUpdatesJob is tracked separately.
     */
    private val containerJobs = mutableListOf<Job>()

    /**
     * Moves to Loading, then either to Empty for a missing id or to a fetch, an analytics event
     * and processing of the result. Any exception from the fetch, the tracking or the processing
     * ends in the Error state.
     */
    protected open fun load(discoverSequenceId: String?) {
        viewModelScope.launch {
            // Set state to loading
            _state.value = DiscoverUiState.Loading

            rawDiscoverData = null

            // Both a null and an empty id take this path. rawDiscoverData stays null, so later
            // auth changes do nothing until a load with a real id.
            if (discoverSequenceId.isNullOrEmpty()) {
                _state.value = DiscoverUiState.Empty
                return@launch
            }

            try {
                val result = getDiscoverUseCase.getDiscoverData(discoverSequenceId)
                rawDiscoverData = result
                // The event is sent only after a successful fetch and before processing. It
                // carries the requested id and the returned screen name.
                analyticsTrackUseCase.track(DiscoverTrackEvent(discoverSequenceId, result.name))

                // Processed with the auth value current at this moment; a later auth change
                // reprocesses rawDiscoverData through the collector in init.
                processResponseToUiState(result, _authState.value)
            } catch (e: Exception) {
                _state.value = DiscoverUiState.Error
            }
        }
    }

    /**
     * Rebuilds the whole screen from a definition and an auth state, in a fixed order: stop the
     * previous pass's coroutines, filter containers, leave early with Error or Empty, publish
     * Success with initial container states, then start the loaders. The loaders must come after
     * Success is set, because updateSpecificContainerState drops any update unless the state is
     * Success and already holds that container id.
     */
    internal fun processResponseToUiState(
        discoverDataToProcess: Discover,
        currentAuthState: AuthState
    ) {
        // Cancelling before the new state is published stops the previous pass's loaders from
        // writing old data into containers that share an id with the new ones.
        containerJobs.forEach { it.cancel() }
        containerJobs.clear()
        // This status-update listener belongs to the previous attendee journey state.
        // processAttendeeJourney starts a new one once activities arrive.
        attendeeJourneyUpdatesJob?.cancel()
        // Filters against the auth state passed in, not _authState, so the auth collector can
        // process with the value it just received. Example: for a user who is not authenticated, a
        // definition with WELCOME and ATTENDEE_JOURNEY containers keeps only WELCOME.
        val containers =
            discoverDataToProcess.containers.filter { containerFilter(currentAuthState, it.type) }

        // A definition that carries an error becomes Error, even when it also has containers that
        // pass the filter.
        if (discoverDataToProcess.error != null) {
            _state.value = DiscoverUiState.Error
            return
        }

        // Empty is decided after filtering. A definition whose only containers are RECOMMENDATIONS
        // or ATTENDEE_JOURNEY therefore shows as Empty to a user who is not authenticated.
        if (containers.isEmpty()) {
            _state.value = DiscoverUiState.Empty
            return
        }

        // Map each container to its initial ContainerUiState. Welcome and quick links
        // containers already hold their data, the others start in the "Loading" state until
        // their data has been processed below. See [ContainerViewState]
        val uiStateContainers = containers
            .mapNotNull { createInitialUiStateForContainer(it, currentAuthState) }
            .sortedBy { it.sortOrder }

        // Keep the take overs of the previous state
        val takeOverData =
            when (val existingState = state.value as? DiscoverUiState.Success) {
                // Take-overs still waiting on screen survive a reload or an auth change. Coming
                // from any state that is not Success, the new screen starts with none.
                null -> TakeOverRenderState.Empty
                else -> existingState.takeOverRenderState
            }

        // isEmpty is true only when no container counts under containerIsEmptyFilter. At this
        // point data containers are Loading and quick links are Data, and both of these count. So
        // isEmpty starts true only when every kept container is a welcome container.
        _state.value =
            DiscoverUiState.Success(
                id = discoverDataToProcess.id,
                name = discoverDataToProcess.name,
                _containers = uiStateContainers,
                date = discoverDataToProcess.date,
                authState = currentAuthState,
                hasWelcome =
                uiStateContainers.any {
                    // Here any kept welcome container counts, whether its state is Data or Empty.
                    // updateSpecificContainerState later recomputes hasWelcome and counts only
                    // welcome containers in the Data state.
                    it.type == ContainerType.WELCOME_LOGGEDIN || it.type == ContainerType.WELCOME
                },
                isEmpty =
                // if all containers (excl. welcome) is empty, show empty
                uiStateContainers.none { containerIsEmptyFilter(it) },
                takeOverRenderState = takeOverData
            )

        // Now update the actual data
        containers.forEach {
            // Only these five container kinds have a loader. Welcome and quick links containers
            // received their final content in createInitialUiStateForContainer, and other kinds
            // pass through here untouched.
            when (it) {
                is FeaturedSessionsContainer -> {
                    processFeaturedSessions(it, discoverDataToProcess.date)
                }

                is RecommendationsContainer -> {
                    processRecommendations(it, discoverDataToProcess.date)
                }

                is UpNextSessionsContainer -> {
                    processUpNextSessions(it, discoverDataToProcess.date)
                }

                is AttendeeJourneyContainer -> {
                    processAttendeeJourney(it)
                }

                is EntitiesRecommendationsContainer -> {
                    processEntityRecommendations(it)
                }
            }
        }
    }

    /**
     * Function which creates the initial loading state for the UI of the various types. Some container
     * types will be populated (See [WelcomeUiState] and [QuickLinksUiState]), while others will be put
     * in [ContainerViewState.Loading] state.
     */
    @Suppress("DEPRECATION")
    private fun createInitialUiStateForContainer(
        rawContainer: Container,
        authState: AuthState
    ): ContainerUiState? {
        // Returns null for any container kind without a branch, and for a welcome container that
        // the transformer does not turn into a WelcomeUiState. The caller's mapNotNull drops
        // these, so they never reach the state. processEntityRecommendations also calls this
        // function to rebuild an entities container for its error state.
        return when (rawContainer) {
            is FeaturedSessionsContainer -> {
                // These containers start in the Loading state until their data has been populated
                SessionsUiState(
                    id = rawContainer.id,
                    title = rawContainer.title,
                    type = rawContainer.type,
                    sortOrder = rawContainer.sortOrder,
                    currentState = ContainerViewState.Loading,
                    sessions = listOf(),
                    deeplink = rawContainer.deeplink
                )
            }

            is RecommendationsContainer -> {
                SessionsUiState(
                    id = rawContainer.id,
                    title = rawContainer.title,
                    type = rawContainer.type,
                    sortOrder = rawContainer.sortOrder,
                    currentState = ContainerViewState.Loading,
                    sessions = listOf(),
                    deeplink = rawContainer.deeplink
                )
            }

            is UpNextSessionsContainer -> {
                SessionsUiState(
                    id = rawContainer.id,
                    title = rawContainer.title,
                    type = rawContainer.type,
                    sortOrder = rawContainer.sortOrder,
                    currentState = ContainerViewState.Loading,
                    sessions = listOf(),
                    deeplink = rawContainer.deeplink
                )
            }

            is AttendeeJourneyContainer -> {
                // listId is kept in the UI state because updateActivityStatus reads it from the
                // state attached to the intent. maxVisibleCount is carried along with it.
                AttendeeJourneyUiState(
                    id = rawContainer.id,
                    title = rawContainer.title,
                    type = rawContainer.type,
                    sortOrder = rawContainer.sortOrder,
                    currentState = ContainerViewState.Loading,
                    listId = rawContainer.listId,
                    maxVisibleCount = rawContainer.maxVisibleCount,
                    deeplink = rawContainer.deeplink,
                    attendeeJourneyActivities = listOf()
                )
            }

            is QuickLinksContainer -> {
                // Quick links arrive complete in the definition, so this container starts directly
                // in Data and has no loader. The explicit return yields the same value the when
                // expression would.
                return QuickLinksUiState(
                    id = rawContainer.id,
                    title = rawContainer.title,
                    type = rawContainer.type,
                    sortOrder = rawContainer.sortOrder,
                    currentState = ContainerViewState.Data,
                    darkOverlay = rawContainer.darkOverlay,
                    quickLinks = rawContainer.quickLinks
                )
            }

            is EntitiesRecommendationsContainer -> {
                // The sub-type picks the placeholder image. "et_exhibitor" and "et_demo" share one
                // placeholder type, and any unlisted value falls back to GENERIC.
                val placeholderType =
                    when (rawContainer.subType) {
                        "et_exhibitor" -> ViewUtil.PLACEHOLDER_TYPE.EXHIBITOR
                        "et_speaker" -> ViewUtil.PLACEHOLDER_TYPE.SPEAKER
                        "et_sponsor" -> ViewUtil.PLACEHOLDER_TYPE.INDEX
                        "et_demo" -> ViewUtil.PLACEHOLDER_TYPE.EXHIBITOR
                        else -> ViewUtil.PLACEHOLDER_TYPE.GENERIC
                    }

                // A null value gives COMPACT. A non-null value that names no LayoutType constant
                // makes valueOf throw IllegalArgumentException. Uppercasing with Locale.ROOT keeps
                // the match independent of device language; for example, an 'i' becomes 'I' even
                // under a Turkish locale.
                val layoutType =
                    rawContainer.layoutType?.let { LayoutType.valueOf(it.uppercase(Locale.ROOT)) }
                        ?: LayoutType.COMPACT

                // Parsed the same way as the layout type, with SQUARE as the default when the
                // value is null.
                val imageLayout =
                    rawContainer.imageLayout?.let { ImageLayout.valueOf(it.uppercase(Locale.ROOT)) }
                        ?: ImageLayout.SQUARE

                // Resolved each time this state is built, so rebuilding the error state in
                // processEntityRecommendations resolves the drawable again.
                val placeholderDrawable: Drawable =
                    ViewUtil.getPlaceholderDrawable(Controller.getContext(), placeholderType)

                // The arguments are positional and must follow the constructor's parameter order.
                // The container starts Loading with an empty list, and a null withImage counts as
                // false.
                EntitiesUiState(
                    rawContainer.id,
                    rawContainer.title,
                    rawContainer.type,
                    rawContainer.sortOrder,
                    ContainerViewState.Loading,
                    false,
                    listOf(),
                    rawContainer.deeplink,
                    layoutType,
                    imageLayout,
                    rawContainer.withImage ?: false,
                    placeholderDrawable
                )
            }

            is WelcomeContainer -> {
                // The WelcomeContainer type alone is not enough to determine if it should be
                // rendered: WELCOME is shown to users who are not logged in, while
                // WELCOME_LOGGEDIN is shown to logged in users.
                val currentUser = userManager.getCurrentUser()
                // Called with the current user, which may be null. A result that is not a
                // WelcomeUiState drops the container just below.
                val transform =
                    discoverViewModelTransformer.transformWelcome(
                        user = currentUser,
                        rawData = rawContainer
                    )

                if (transform !is WelcomeUiState) {
                    return null
                }

                // Any auth value other than AUTHENTICATED counts as not logged in here.
                val isNotLoggedIn = authState != AuthState.AUTHENTICATED

                // WELCOME container and not logged in
                val canShowPreEvent = (rawContainer.type == ContainerType.WELCOME && isNotLoggedIn)

                val isLoggedIn = authState == AuthState.AUTHENTICATED
                // WELCOME_LOGGEDIN also needs a current user, so an authenticated state with no
                // user gives Empty.
                val canShowPostEventWelcome =
                    if (rawContainer.type == ContainerType.WELCOME_LOGGEDIN) {
                        isLoggedIn && userManager.getCurrentUser() != null
                    } else {
                        false
                    }

                // WELCOME while not authenticated gives Data. WELCOME_LOGGEDIN while authenticated
                // with a user gives Data. Every other combination gives Empty, which keeps the
                // container in the list but out of hasWelcome once updateSpecificContainerState
                // recomputes it.
                val state =
                    if (canShowPreEvent || canShowPostEventWelcome) {
                        ContainerViewState.Data
                    } else {
                        ContainerViewState.Empty
                    }

                transform.copy(currentState = state)
            }

            else -> null
        }
    }

    /**
     * Sends a status change for one activity and shows the list the use case returns. The new UI
     * state is copied from the state carried in the intent, not from _state, so its other fields
     * come from the snapshot the view sent.
     */
    internal fun updateActivityStatus(
        intent: DiscoverViewIntent.AttendeeJourneyChecklistStatus
    ) {
        viewModelScope.launch {
            val useCase =
                updateAttendeeJourneyActivityStatusUseCase.invoke(
                    AttendeeJourneyActivityStatus(intent.activityId, intent.activityStatus),
                    intent.attendeeJourneyUiState.listId,
                    intent.maxVisibleCount
                )

            // Every emission is handled. A response that is not an ActivityList leaves the
            // container unchanged.
            useCase.collect { response ->
                // A failed update keeps the list as shown.
                val activities = (response as? AttendeeJourneyChecklistResponse.ActivityList)?.activityList
                    ?: return@collect
                updateSpecificContainerState(
                    intent.attendeeJourneyUiState.copy(
                        currentState = currentState(activities),
                        attendeeJourneyActivities = activities
                    )
                )
            }
        }
    }

    /**
     * At most one status-update listener runs at a time. collectActivityChanges cancels the old
     * one before storing a new one. The listener is also cancelled on a new processing pass, after
     * a loader error and in onCleared.
     */
    internal var attendeeJourneyUpdatesJob: Job? = null

    /**
     * Loads the checklist for one container and keeps it current. Each emission builds a complete
     * state from the container definition, writes it, and restarts the status-update listener with
     * that state as its base. Later updates are therefore applied on top of the newest activities.
     */
    private fun processAttendeeJourney(container: AttendeeJourneyContainer) {
        containerJobs += viewModelScope.launch {
            try {
                val flow = getAttendeeJourneyActivitiesUseCase.invoke(
                    container.maxVisibleCount,
                    container.listId
                )
                flow.collect { response ->
                    val activities = response.activities()
                    val uiState = AttendeeJourneyUiState(
                        id = container.id,
                        title = container.title,
                        type = container.type,
                        sortOrder = container.sortOrder,
                        currentState = currentState(activities),
                        listId = container.listId,
                        maxVisibleCount = container.maxVisibleCount,
                        deeplink = container.deeplink,
                        attendeeJourneyActivities = activities
                    )
                    updateSpecificContainerState(uiState)
                    collectActivityChanges(uiState)
                }
            } catch (e: Exception) {
                val errorState = AttendeeJourneyUiState(
                    id = container.id,
                    title = container.title,
                    type = container.type,
                    sortOrder = container.sortOrder,
                    currentState = ContainerViewState.Error,
                    listId = container.listId,
                    maxVisibleCount = container.maxVisibleCount,
                    deeplink = container.deeplink
                )
                // Cancellation is rethrown before anything is written, so a loader cancelled by a
                // new processing pass does not turn its container into Error.
                if (e is CancellationException) throw e
                updateSpecificContainerState(errorState)
                // Stops the listener so that a later status update cannot replace the Error state.
                attendeeJourneyUpdatesJob?.cancel()
            }
        }
    }

    /**
     * Loads session recommendations for one container. It passes the source enum's name
     * lowercased, plus the container's object type, sub-type, limit and the screen date.
     */
    private fun processRecommendations(
        container: RecommendationsContainer,
        discoverDate: ZonedDateTime
    ) {
        containerJobs += viewModelScope.launch {
            try {
                val flow =
                    getDiscoverRecommendationUseCase.getRecommendations(
                        container.source.name.lowercase(),
                        container.objType,
                        container.subType,
                        container.maxVisibleCount,
                        discoverDate
                    )
                // distinctUntilChanged skips an emission equal to the previous one, so a repeated
                // identical list causes no state write. An empty list shows Empty; any other list
                // shows Data.
                flow
                    .distinctUntilChanged()
                    .collect { sessions ->
                        updateSpecificContainerState(
                            SessionsUiState(
                                id = container.id,
                                title = container.title,
                                type = container.type,
                                sortOrder = container.sortOrder,
                                currentState =
                                if (sessions.isEmpty()) ContainerViewState.Empty else ContainerViewState.Data,
                                sessions = sessions,
                                deeplink = container.deeplink
                            )
                        )
                    }
            } catch (e: Exception) {
                val errorState = SessionsUiState(
                    id = container.id,
                    title = container.title,
                    type = container.type,
                    sortOrder = container.sortOrder,
                    currentState = ContainerViewState.Error,
                    deeplink = container.deeplink
                )
                if (e is CancellationException) throw e
                updateSpecificContainerState(errorState)
            }
        }
    }

    /**
     * Loads entity recommendations. For each new list, the transformer builds the container's
     * complete UI state.
     */
    private fun processEntityRecommendations(container: EntitiesRecommendationsContainer) {
        containerJobs += viewModelScope.launch {
            // An exception thrown by this flow turns the container into the Error state.
            try {
                getDiscoverRecommendationUseCase
                    .getEntityRecommendations(container)
                    .distinctUntilChanged()
                    .collect { entities ->
                        updateSpecificContainerState(
                            discoverViewModelTransformer.transformEntityRecommendations(container, entities)
                        )
                    }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                (createInitialUiStateForContainer(container, _authState.value) as? EntitiesUiState)?.let {
                    // The error state is rebuilt through createInitialUiStateForContainer so that
                    // it keeps the container's layout, image layout and placeholder. The as? cast
                    // lets only an EntitiesUiState through.
                    updateSpecificContainerState(it.copy(currentState = ContainerViewState.Error))
                }
            }
        }
    }

    /**
     * Follows the same pattern as processRecommendations, reading featured sessions limited to
     * maxVisibleCount for the screen date.
     */
    private fun processFeaturedSessions(
        container: FeaturedSessionsContainer,
        discoverDate: ZonedDateTime
    ) {
        containerJobs += viewModelScope.launch {
            try {
                val flow =
                    getDiscoverFeaturedSessionsUseCase.getFeaturedSessions(
                        container.maxVisibleCount,
                        discoverDate
                    )
                flow
                    .distinctUntilChanged()
                    .collect { sessions ->
                        updateSpecificContainerState(
                            SessionsUiState(
                                id = container.id,
                                title = container.title,
                                type = container.type,
                                sortOrder = container.sortOrder,
                                currentState =
                                if (sessions.isEmpty()) ContainerViewState.Empty else ContainerViewState.Data,
                                sessions = sessions,
                                deeplink = container.deeplink
                            )
                        )
                    }
            } catch (e: Exception) {
                // This error state passes an explicitly empty session list.
                val errorState = SessionsUiState(
                    id = container.id,
                    title = container.title,
                    type = container.type,
                    sortOrder = container.sortOrder,
                    currentState = ContainerViewState.Error,
                    sessions = listOf(),
                    deeplink = container.deeplink
                )
                if (e is CancellationException) throw e
                updateSpecificContainerState(errorState)
            }
        }
    }

    /**
     * Unlike the other session loaders, this one has no distinctUntilChanged, so every emission
     * writes state even when the sessions repeat. The timeframe comes from the container.
     */
    private fun processUpNextSessions(
        container: UpNextSessionsContainer,
        discoverDate: ZonedDateTime
    ) {
        containerJobs += viewModelScope.launch {
            try {
                val flow =
                    getDiscoverUpNextSessionsUseCase.getSessions(
                        container.timeframe,
                        container.maxVisibleCount,
                        discoverDate
                    )
                flow.collect { upNextSessions ->
                    val sessions = upNextSessions.sessions
                    updateSpecificContainerState(
                        SessionsUiState(
                            id = container.id,
                            title = container.title,
                            type = container.type,
                            sortOrder = container.sortOrder,
                            currentState =
                            if (sessions.isEmpty()) ContainerViewState.Empty else ContainerViewState.Data,
                            sessions = sessions,
                            deeplink = container.deeplink
                        )
                    )
                }
            } catch (e: Exception) {
                val errorState = SessionsUiState(
                    id = container.id,
                    title = container.title,
                    type = container.type,
                    sortOrder = container.sortOrder,
                    currentState = ContainerViewState.Error,
                    deeplink = container.deeplink,
                )
                if (e is CancellationException) throw e
                updateSpecificContainerState(errorState)
            }
        }
    }

    // region Take over action processing

    internal fun invokeAction(actionModel: ActionModel) {
        // Runs one action and feeds its results two ways. publish().refCount(2) builds a shared
        // stream that connects upstream only when the second subscriber arrives. The actions use
        // case subscribes first and the flow collection below second, so both see every emission
        // from the start.
        viewModelScope.launch {
            val published =
                actionInvocationUseCase
                    .invokeAction(actionModel)
                    .publish()
                    .refCount(2)

            // subscribe the actions use case to process actions
            published.subscribe(actionsUseCase)

            // map the action models to the View Model so that takeovers are exposed on the viewmodel as UI state
            published
                .filter { isViewActive.value }
                .asFlow()
                // Debounce so take overs do not reach the UI in quick succession
                .debounce(300L)
                .collect { action ->
                    (_state.value as? DiscoverUiState.Success)?.let {
                        // Only a Success state takes actions; an action that arrives during
                        // Loading, Empty or Error is dropped. Earlier in the chain, the filter
                        // drops actions emitted while the view is stopped, though they still reach
                        // actionsUseCase. debounce(300L) passes an action only after 300 ms
                        // without another, so actions at 0 ms and 100 ms yield just the second, at
                        // about 400 ms.
                        _state.value =
                            it.copy(takeOverRenderState = it.takeOverRenderState.plus(action))
                    }
                }
        }
    }

    /**
     * Removes the take-over the view has shown, then runs its follow-up action through
     * invokeAction, which may add new take-overs. If the state is not Success, nothing happens,
     * including the follow-up.
     */
    internal fun takeOverActionConsumed(intent: DiscoverViewIntent.ConsumeTakeOverAction) {
        viewModelScope.launch {
            (state.value as? DiscoverUiState.Success)?.let {
                val newTakeOverState =
                    it.takeOverRenderState
                        .minus(intent.takeOverAction)
                _state.value =
                    it.copy(takeOverRenderState = newTakeOverState)

                invokeAction(intent.nextAction)
            }
        }
    }

    // endregion

    // region Filters

    private fun containerFilter(
        authValue: AuthState,
        container: ContainerType
    ): Boolean =
        when (authValue) {
            // Authenticated users get every container except WELCOME. All other auth states drop
            // WELCOME_LOGGEDIN, both recommendation kinds and the attendee journey. Because this
            // runs before createInitialUiStateForContainer, each welcome type reaches it only with
            // the auth state that type is meant for.
            AuthState.AUTHENTICATED -> container != ContainerType.WELCOME
            else ->
                (
                    container != ContainerType.WELCOME_LOGGEDIN &&
                        container != ContainerType.RECOMMENDATIONS &&
                        container != ContainerType.RECOMMENDATIONS_ENTITY &&
                        container != ContainerType.ATTENDEE_JOURNEY
                )
        }

    /**
     * Returns true for a container that counts as content: any non-welcome container whose state
     * is not Empty, so Loading, Data and Error all count. Welcome containers never count. Example:
     * a Data welcome plus an Empty session container gives isEmpty true, while a single session
     * container in Error gives false.
     */
    private fun containerIsEmptyFilter(container: ContainerUiState): Boolean =
        when (container.type) {
            ContainerType.WELCOME -> false
            ContainerType.WELCOME_LOGGEDIN -> false
            else ->
                container.currentState == ContainerViewState.Loading ||
                    container.currentState != ContainerViewState.Empty
        }

    // endregion

    // region Container updates

    internal fun collectActivityChanges(container: AttendeeJourneyUiState) {
        // Replaces any listener left from an earlier emission, so one list's updates are never
        // applied twice.
        attendeeJourneyUpdatesJob?.cancel()
        attendeeJourneyUpdatesJob =
            viewModelScope.launch {
                // Updates for other lists are ignored. Each accepted update is written as a copy
                // of the container state captured when this listener started, with the activities
                // and view state replaced.
                collectActivityStatusUpdatesUseCase.collectActivityUpdates { updates ->
                    // Only apply updates that belong to this container's list
                    if (updates.listId == container.listId) {
                        val activities = updates.activities
                        updateSpecificContainerState(
                            container.copy(
                                currentState = currentState(updates.activities),
                                attendeeJourneyActivities = activities
                            )
                        )
                    }
                }
            }
    }

    /**
     * Replaces one container's state by id and recomputes hasWelcome and isEmpty. The write runs
     * in a new coroutine, so it reads _state when it runs. If the state is no longer Success, or
     * no container has this id (for example after a reload), the update is dropped.
     */
    internal fun updateSpecificContainerState(newContainerUiState: ContainerUiState) {
        viewModelScope.launch {
            val value = _state.value
            if (value is DiscoverUiState.Success) {
                // Only the first container with a matching id is replaced.
                val index = value.containers.indexOfFirst { it.id == newContainerUiState.id }
                if (index != -1) {
                    val containers = value.containers.toMutableList()
                    containers[index] = newContainerUiState
                    // From here on, hasWelcome counts a welcome container only in the Data state.
                    _state.value =
                        value.copy(
                            _containers = containers.toList(),
                            hasWelcome =
                            containers.any {
                                (it.type == ContainerType.WELCOME_LOGGEDIN || it.type == ContainerType.WELCOME) &&
                                    it.currentState == ContainerViewState.Data
                            },
                            isEmpty = containers.none { containerIsEmptyFilter(it) }
                        )
                }
            }
        }
    }

    // endregion

    // region Event handling

    private val intents = MutableSharedFlow<DiscoverViewIntent>(replay = 1)

    /**
     * Emits from a new coroutine, so the caller never suspends. The flow keeps the latest intent
     * for replay.
     */
    fun onIntent(intent: DiscoverViewIntent) {
        viewModelScope.launch {
            intents.emit(intent)
        }
    }

    /**
     * Written by ViewStarted and ViewStopped from the intent collector. invokeAction reads it per
     * action to decide whether a take-over reaches the state.
     */
    internal val isViewActive = MutableStateFlow(false)

    // endregion

    // region Init

    init {
        // Load theme resources in background
        viewModelScope.launch(Dispatchers.Default) {
            // Loads the schedule theme's resources off the main thread. No flag reports when this
            // finishes.
            scheduleTheme.loadResources(Controller.getContext())
        }
        viewModelScope.launch(Dispatchers.Default) {
            // Reads the theme out of the state pair, which at this point holds the same
            // discoverTheme passed in.
            _discoverThemeState.value.first.loadResources(Controller.getContext())

            // Flipping the flag, rather than setting it to true, makes the pair differ from the
            // previous value on every load, so the StateFlow emits it.
            _discoverThemeState.value =
                Pair(discoverTheme, !_discoverThemeState.value.second)
        }
        viewModelScope.launch {
            // Stores every auth emission, including the first. Once a definition has been fetched,
            // it is processed again with the new auth state, which cancels and restarts every
            // container loader. Before the first fetch completes, only the value is stored.
            getAuthUseCase().collect { authState ->
                _authState.value = authState
                rawDiscoverData?.let {
                    try {
                        processResponseToUiState(it, authState)
                    } catch (e: Exception) {
                        _state.value = DiscoverUiState.Error
                    }
                }
            }
        }
        // Subscribed at once, so the intents a new view sends in a row (Load, ViewStarted) are not
        // left to the replay of the latest one.
        viewModelScope.launch(Dispatchers.Default, CoroutineStart.UNDISPATCHED) {
            // Intents are handled one at a time, in emission order. Load passes discoverScreenId
            // to load, and any intent kind not listed here is ignored.
            intents.filterNotNull().collect { intent ->
                when (intent) {
                    is DiscoverViewIntent.AttendeeJourneyChecklistStatus -> updateActivityStatus(intent)
                    is DiscoverViewIntent.ConsumeTakeOverAction -> takeOverActionConsumed(intent)
                    is DiscoverViewIntent.Load -> load(intent.discoverScreenId)
                    is DiscoverViewIntent.Action -> invokeAction(intent.actionModel)
                    is DiscoverViewIntent.ViewStarted -> isViewActive.value = true
                    is DiscoverViewIntent.ViewStopped -> isViewActive.value = false
                    else -> Unit
                }
            }
        }
    }

    // endregion

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is itself cancelled when the ViewModel is cleared, which also stops the
        // container jobs. The listener job is cancelled here explicitly as well.
        attendeeJourneyUpdatesJob?.cancel()
    }
}
