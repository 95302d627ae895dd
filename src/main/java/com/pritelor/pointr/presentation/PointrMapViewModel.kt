/*
 * Drives a map screen: it loads map data, keeps highlight options (My Agenda, Recommendations) in
 * sync with schedule items, and starts navigation to points of interest, publishing everything as
 * flows for the UI. The first successful map load completes mapDataDeferred, and most work here
 * waits on it, so highlights, location tracking, favourites and venue details stay suspended until
 * a map has rendered. Highlight loaders listen to the active option and its filter, and read the
 * user location through the filter context state. View intents go into a shared flow and are
 * processed one at a time in the order they are collected.
 */
package com.pritelor.pointr.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.pointr.PointrScreenComponent
import com.pritelor.pointr.PointrSource
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.domain.GetPointrMapUseCase
import com.pritelor.pointr.domain.GetQuickActionsUseCase
import com.pritelor.pointr.domain.GetUserLocationUseCase
import com.pritelor.pointr.domain.GetVenueUseCase
import com.pritelor.pointr.domain.ScheduleItemByVenueGrouper
import com.pritelor.pointr.domain.UpNextSessionUseCase
import com.pritelor.pointr.domain.filters.PointrFilterContext
import com.pritelor.pointr.domain.filters.PointrScheduleItemFilter
import com.pritelor.pointr.domain.model.GetPointrFavsUseCase
import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.model.PointrScheduleItem
import com.pritelor.pointr.domain.model.PointrScheduleSessionItem
import com.pritelor.pointr.domain.util.Result
import com.pritelor.pointr.presentation.intent.PointrViewIntent
import com.pritelor.pointr.presentation.model.PointrLoadingMapData
import com.pritelor.pointr.presentation.model.PointrMapConfiguration
import com.pritelor.pointr.presentation.model.PointrMapHighlightType
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI.PointrMapHighlightData
import com.pritelor.pointr.presentation.model.PointrMapHighlightsUI.PointrMapHighlightOptionUI
import com.pritelor.pointr.presentation.model.VenueScheduleItemsDataUI
import com.pritelor.pointr.presentation.model.VenueScheduleItemsSourceType
import com.pritelor.pointr.presentation.state.PointrUIState
import com.pritelor.pointr.presentation.transformer.PointrQuickActionFilterTransformer
import com.pritelor.pointr.presentation.transformer.PointrQuickActionTransformer
import com.pritelor.pointr.presentation.transformer.PointrUITransformer
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.pathfinding.PathFindingMode
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

open class PointrMapViewModel(
  private val config: PointrConfig,
  private val getPointrMapUseCase: GetPointrMapUseCase,
  private val getVenueUseCase: GetVenueUseCase,
  private val getPointrFavsUseCase: GetPointrFavsUseCase,
  private val upNextSessionUseCase: UpNextSessionUseCase,
  private val getQuickActionsUseCase: GetQuickActionsUseCase,
  private val getUserLocationUseCase: GetUserLocationUseCase,
  internal val quickActionTransformer: PointrQuickActionTransformer,
  internal val quickActionFilterTransformer: PointrQuickActionFilterTransformer,
  private val pointrUITransformer: PointrUITransformer,
) : ViewModel() {

  /**
   * With replay 1, a collector that subscribes late, for example after a configuration change,
   * still receives the most recent UI state.
   */
  internal val _viewState = MutableSharedFlow<PointrUIState>(replay = 1)
  val viewState: SharedFlow<PointrUIState> = _viewState.asSharedFlow()

  private val _viewHighlightsState = MutableStateFlow(PointrMapHighlightsUI())
  val viewHighlightsState: Flow<PointrMapHighlightsUI> = _viewHighlightsState.asStateFlow()

  internal val _filterContextState = MutableStateFlow(PointrFilterContext())
  val filterContextState: Flow<PointrFilterContext> = _filterContextState.asStateFlow()

  /**
   * This completes only once, with the data from the first successful map result. Later successful
   * loads still emit RenderMap, but anything awaiting this keeps the first site.
   */
  internal val mapDataDeferred = CompletableDeferred<PointrLoadingMapData>()
  private val scheduleItemByVenueGrouper = ScheduleItemByVenueGrouper()
  private var ptrMapWidgetFragment: PTRMapWidgetFragment? = null
  /**
   * This flow has no replay and no buffer, so emit suspends until the init collector takes the
   * intent. That is why onIntent emits from a launched coroutine.
   */
  private val intents = MutableSharedFlow<PointrViewIntent?>()
  var highlightsJobs: Job? = null
  var venueSerial: Long? = null
  var indexSerials: Set<Long>? = null

  init {
    // The options are cleared to an empty list first. Each quick-actions emission then replaces
    // the whole option list, which discards any data already loaded into the options.
    viewModelScope.launch(Dispatchers.Default) {
      updateHighlightsState(emptyList())
      getQuickActionsUseCase.getQuickActions()
        .collect { quickActions ->
          updateHighlightsState(quickActionTransformer.toHighlightsUI(quickActions).items)
        }
    }

    viewModelScope.launch(Dispatchers.Default) {
      // Intents are handled one after another on the collector coroutine. Each one gets a fresh
      // collector object built around this view model.
      intents.filterNotNull().collect { intent ->
        PointrMapViewModelIntentCollector(this@PointrMapViewModel).emit(intent)
      }
    }
  }

  /**
   * An error emits the configuration-error state. A success whose data is not a MapWidget emits
   * nothing, so the UI keeps its previous state.
   */
  private suspend fun handleMapWidgetResult(result: Result<*, *>) {
    when (result) {
      is Result.Error -> {
        Log.w(TAG, "Configuration error occur: ${result.error}")
        _viewState.emit(PointrUIState.Error(PointrScreenComponent.PointrSDKState.POINTR_CONFIGURATION_ERROR))
      }

      is Result.Success -> {
        val mapDataSource = result.data
        if (mapDataSource is MapDataSourceDTO.MapWidget) {
          val mapUI = pointrUITransformer.toPointrMapUI(mapDataSource)
          // The check keeps a second successful load from trying to complete the deferred again.
          if (!mapDataDeferred.isCompleted) {
            mapDataDeferred.complete(mapUI.loadMapData)
          }
          _viewState.emit(PointrUIState.RenderMap(mapUI))
        }
      }
    }
  }

  internal fun loadMapFromVenueSerial(
    venueSerial: Long,
    mapType: PointrMapConfiguration,
    venueFallback: Boolean,
  ) {
    viewModelScope.launch {
      val result = getPointrMapUseCase.getPointrMapFromVenue(
        venueSerial = venueSerial,
        mapType = mapType,
        venueFallback = venueFallback
      )
      handleMapWidgetResult(result)
    }
  }

  internal fun loadMapFromBuildingId(
    buildingId: Int,
    mapType: PointrMapConfiguration,
    venueFallback: Boolean,
  ) {
    viewModelScope.launch {
      // Only the building path drops the cached widget before loading, so the next
      // getMapWidgetFragment call with a configuration builds a new one.
      resetMapWidget()
      val result = getPointrMapUseCase.getPointrMapFromBuilding(
        buildingId = buildingId,
        mapType = mapType,
        venueFallback = venueFallback
      )
      handleMapWidgetResult(result)
    }
  }

  internal fun loadMap(
    mapRegionId: Long,
    mapType: PointrMapConfiguration,
    venueFallback: Boolean,
  ) {
    viewModelScope.launch {
      val result = getPointrMapUseCase.getPointrMap(
        mapRegionId = mapRegionId,
        mapType = mapType,
        venueFallback = venueFallback
      )
      handleMapWidgetResult(result)
    }
  }

  var highlightsState: PointrMapHighlightsUI
    get() = _viewHighlightsState.value
    internal set(value) {
      _viewHighlightsState.value = value
    }

  internal fun activateHighlights(type: PointrMapHighlightType?) {
    viewModelScope.launch {
      // The new item list is copied into the current state, so fields other than items are left as
      // they are.
      _viewHighlightsState.update { state -> state.copy(items = state.activateHighlights(type).items) }
    }
  }

  internal fun toggleHighlightFilter(filterId: String) {
    viewModelScope.launch {
      _viewHighlightsState.update { state -> state.copy(items = state.toggleHighlightFilter(filterId).items) }

      // This reads the state after the update, so it sees the option as it is after the toggle.
      // Location tracking is requested only when that lookup returns an option whose value
      // requires location.
      val lastClickedHighlightOption = highlightsState.findActiveFilter(filterId)
      if (lastClickedHighlightOption?.value?.requiresLocation() == true) {
        _viewState.emit(PointrUIState.RequestUserLocationTracking)
      }
    }
  }

  internal fun pauseHighlights() {
    highlightsJobs?.cancel()
    locationJobs?.cancel()
  }

  internal fun loadHighlights() {
    highlightsJobs?.cancel()
    // This runs on the IO dispatcher. Type loaders are started as children of this job, so
    // cancelling it in pauseHighlights or on a reload also stops them.
    highlightsJobs = viewModelScope.launch(Dispatchers.IO) {
      var typeJob: Job? = null
      _viewHighlightsState
        .map { state -> state.findActive()?.type }
        .distinctUntilChanged()
        .collect { type ->
          typeJob?.cancel()
          typeJob = null
          // If the site is null, no loader starts. The earlier loader was already cancelled, so no
          // option receives new data.
          val site = mapDataDeferred.await().site ?: return@collect
          typeJob = when (type) {
            PointrMapHighlightType.MyAgenda -> launch { loadMyAgendaHighlights(site) }
            PointrMapHighlightType.Recommendations -> launch { loadRecommendationsHighlights(site) }
            null -> null
          }
        }
    }

    // This check happens once, at call time, against the current state. A location filter that
    // becomes active later is handled through toggleHighlightFilter instead.
    if (highlightsState.findActiveLocationFilter() != null) {
      startUserLocationTracking()
    }
  }

  internal suspend fun loadMyAgendaHighlights(site: Site) {
    mapDataDeferred.await()
    val type = PointrMapHighlightType.MyAgenda

    // The use case receives both the filter context, which carries the user location, and the live
    // active filter for this type. The resulting list re-emits when either changes, and
    // distinctUntilChanged drops repeated identical lists.
    getQuickActionsUseCase.getMyAgendaItems(
      site = site,
      filterContext = filterContextState,
      activeFilter = getActiveFilterFlow(type),
    ).distinctUntilChanged().collect { myAgendaItems ->
      updateHighlightItems(type, site, myAgendaItems)
    }
  }

  internal suspend fun loadRecommendationsHighlights(site: Site) {
    mapDataDeferred.await()
    val type = PointrMapHighlightType.Recommendations
    getQuickActionsUseCase.getRecommendationItems(
      site = site,
      filterContext = filterContextState,
      activeFilter = getActiveFilterFlow(type),
    ).distinctUntilChanged().collect { myAgendaItems ->
      updateHighlightItems(type, site, myAgendaItems)
    }
  }

  /**
   * This is built from the public highlights flow and this type, so each loader sees only the
   * filter changes that belong to its own option.
   */
  private fun getActiveFilterFlow(type: PointrMapHighlightType): Flow<PointrScheduleItemFilter> =
    ActiveFilterFlow(viewHighlightsState, type, this)


  var locationJobs: Job? = null

  internal fun startUserLocationTracking() {
    locationJobs?.cancel()
    locationJobs = viewModelScope.launch(Dispatchers.IO) {
      // Without a site there is nothing to filter by location, so the location flow is never
      // collected.
      if (mapDataDeferred.await().site == null) return@launch
      val locationFlow = getUserLocationUseCase.getLocation()
      // sample(1_000) passes on at most the latest location in each 1000 ms window. For example,
      // five fixes in one second produce a single update. Repeated equal locations are then
      // dropped, so the loaders recompute only on real movement.
      locationFlow.sample(1_000)
        .distinctUntilChanged()
        .collect { location ->
          _filterContextState.value = PointrFilterContext(location)
        }
    }
  }

  private fun stopUserLocationTracking() {
    locationJobs?.cancel()
  }

  internal fun navigateToUserLocation() {
    viewModelScope.launch {
      mapDataDeferred.await()
      _viewState.emit(PointrUIState.NavigateToUserLocation)
    }
  }

  private suspend fun updateHighlightItems(
    type: PointrMapHighlightType,
    site: Site,
    items: List<PointrScheduleItem>,
  ) {
    // Items are grouped per venue, and groups the transformer cannot map to a highlight item are
    // dropped. The list models, by contrast, are built from the full ungrouped item list.
    val highlightItems = scheduleItemByVenueGrouper.apply(items)
      .mapNotNull { (group, scheduleItems) ->
        quickActionTransformer.toHighlightItem(site, group, scheduleItems)
      }

    val quickActionsModels = quickActionTransformer.toQuickActionListItemViewModel(items)

    updateHighlightsState(
      type,
      PointrMapHighlightData.Success(highlightItems, quickActionsModels)
    )
  }

  /**
   * Every option gets the same data, regardless of its type.
   */
  internal fun updateAllHighlightsState(data: PointrMapHighlightData) {
    _viewHighlightsState.update { state ->
      state.copy(items = state.items.map { option ->
        option.copy(data = data)
      })
    }
  }

  /**
   * Only the option whose type matches receives the data. If no option has that type, the state
   * keeps the same items.
   */
  private fun updateHighlightsState(type: PointrMapHighlightType, data: PointrMapHighlightData) {
    _viewHighlightsState.update { state ->
      state.copy(items = state.items.map { option ->
        if (option.type == type) {
          option.copy(data = data)
        } else {
          option
        }
      })
    }
  }

  private fun updateHighlightsState(
    value: List<PointrMapHighlightOptionUI>? = null,
  ) {
    // A null argument keeps the current items, while an empty list clears them.
    _viewHighlightsState.update { state -> state.copy(items = value ?: state.items) }
  }

  internal fun startBlueDotNavigation(poi: Poi?, pathFindingMode: PathFindingMode) {
    viewModelScope.launch(Dispatchers.IO) {
      // Worked example with maxAttempts = 3: the loop condition checks attempts 0, 1 and 2, so the
      // body runs with attempts 1, 2 and 3. LoadingNavigation is emitted only when attempts is 1.
      // With maxAttempts of 0 or less, or a null poi, no attempt runs and a null session is
      // emitted.
      val maxAttempts = config.maxAttemptsForNavigation()
      var attempts = 0
      var session: PathSession? = null

      if (poi != null) {
        while (attempts++ < maxAttempts && session == null) {
          // loading state is only shown on the first attempt
          if (attempts < 2) {
            _viewState.emit(PointrUIState.LoadingNavigation)
          }

          // If the SDK instance or its path manager is null, the result is null, and this counts
          // as a failed attempt just like a failed session start.
          val currentSession = PointrSource.pointr?.pathManager?.run {
            setCurrentMode(pathFindingMode)
            startPathSession(listOf(poi))
          }

          session = currentSession

          if (currentSession == null) {
            // The interval is configured in seconds. For example, 2 becomes 2000 ms. Each null
            // session waits this long before the loop condition is checked again.
            val retryMillis = config.timeIntervalForNavigation()
              .toDuration(DurationUnit.SECONDS)
              .inWholeMilliseconds
            delay(retryMillis)
          }
        }
      }

      // This is emitted whether or not a session was obtained, so the UI must handle a null
      // session.
      _viewState.emit(PointrUIState.StartBlueDotNavigation(poi, session))
    }
  }

  internal fun setNavigationMode(poi: Poi?, mode: PathFindingMode) {
    viewModelScope.launch {
      _viewState.emit(PointrUIState.SetBlueDotWayFindingMode(poi, mode))
    }
  }

  fun getMapWidgetFragment(
    configuration: PTRMapWidgetConfiguration? = null,
    onCreateWidget: (PTRMapWidgetFragment) -> Unit = {},
  ): PTRMapWidgetFragment? {
    // A widget is created only when none is cached and a configuration is given. The cached field
    // is set inside the newInstance callback, so the value returned here is the new widget only if
    // that callback has already run by then.
    if (ptrMapWidgetFragment == null && configuration != null) {
      PTRMapWidgetFragment.newInstance(configuration) { newWidget ->
        ptrMapWidgetFragment = newWidget
        onCreateWidget(newWidget)
      }
    }

    return ptrMapWidgetFragment
  }

  fun resetMapWidget() {
    ptrMapWidgetFragment = null
  }

  internal fun idleState() {
    viewModelScope.launch {
      _viewState.emit(PointrUIState.Idle)
    }
  }

  internal fun getFavs(venueFallback: Boolean) {
    viewModelScope.launch(Dispatchers.IO) {
      // Favourites are fetched before waiting for map data, so the fetch overlaps with map
      // loading. The emit still waits for the map.
      val favs = getPointrFavsUseCase.getFavs(
        venueFallback = venueFallback
      )
      _viewState.emit(
        PointrUIState.GetFavs(
          result = pointrUITransformer.toFavListDataUI(favs),
          loadingMapData = mapDataDeferred.await()
        )
      )
    }
  }

  internal fun checkFavorites(change: FavoriteChange) {
    viewModelScope.launch {
      FavoriteChangeIoBlock(change, this@PointrMapViewModel).execute()
    }
  }

  internal fun getVenueDetails(
    venueOriginalSerial: String,
    focusedItem: ObjectIdentifier?,
  ) {
    viewModelScope.launch(Dispatchers.IO) {
      // This waits for map data before the venue lookup, so the emitted state always carries the
      // site from the first map load.
      val mapData = mapDataDeferred.await()
      val venue = getVenueUseCase.getVenueFromOriginalSerial(
        venueOriginalSerial = venueOriginalSerial
      )

      // Schedule data is looked up only when the venue resolved. For an unknown serial, the
      // transformer receives a null venue and null schedule data.
      val scheduleItemData = venue?.let {
        getActiveVenueScheduleItems(venueOriginalSerial, focusedItem)
      }

      _viewState.emit(
        PointrUIState.GetVenueDetails(
          venue = pointrUITransformer.toVenueDataUI(
            venue = venue,
            scheduleItemData = scheduleItemData,
          ),
          site = mapData.site
        )
      )
    }
  }

  internal fun getVenueDetails(identifier: ObjectIdentifier) {
    viewModelScope.launch(Dispatchers.IO) {
      mapDataDeferred.await()
      val venue = getVenueUseCase.getVenue(identifier)
      // This starts the string-based overload in a new coroutine. If the venue or its original
      // serial is null, nothing is emitted.
      venue?.originalSerial?.let {
        getVenueDetails(it, identifier)
      }
    }
  }

  private fun getActiveVenueScheduleItems(
    venueOriginalSerial: String,
    focusedItem: ObjectIdentifier?,
  ): VenueScheduleItemsDataUI? {
    // The result is null when no option is active, when the active option holds no success data,
    // when no highlight item matches the venue, or when that item's schedule list is null or
    // empty.
    val activeOption = highlightsState.findActive() ?: return null
    val highlightItem = activeOption.dataIfSuccess()?.find(venueOriginalSerial) ?: return null
    val scheduleItems = highlightItem.scheduleItems ?: return null

    if (scheduleItems.isEmpty()) {
      return null
    }

    // The focused item comes first. Without one, the upcoming session is used, then the first
    // session, and finally the first item of any kind. For example, items [talk A, talk B] with no
    // session subclass yield talk A.
    val focused = focusedItem?.let(highlightItem::findRelatedEntity)
    // without a focused item, prefer the upcoming session, then the first item
    val nextItem = focused ?: run {
      val sessions = scheduleItems.filterIsInstance<PointrScheduleSessionItem>()
      if (sessions.isEmpty()) {
        scheduleItems.first()
      } else {
        upNextSessionUseCase.getUpNextSession(sessions) ?: sessions.first()
      }
    }

    return VenueScheduleItemsDataUI(
      sourceType = activeOption.type.sourceType(),
      focused = nextItem,
      scheduleItems = scheduleItems
    )
  }

  /**
   * Emitting from a launched coroutine keeps this callable from the UI thread, even though emit
   * waits for the intent collector.
   */
  fun onIntent(intent: PointrViewIntent) {
    viewModelScope.launch {
      intents.emit(intent)
    }
  }

  /**
   * The same grouper instance that builds the highlight items is returned here, so callers group
   * venues the same way.
   */
  fun getScheduleItemByVenueGrouper(): ScheduleItemByVenueGrouper =
    scheduleItemByVenueGrouper

  private fun PointrMapHighlightType.sourceType(): VenueScheduleItemsSourceType {
    // The when has no else branch, so a new highlight type will not compile until it is mapped
    // here.
    return when (this) {
      is PointrMapHighlightType.MyAgenda -> VenueScheduleItemsSourceType.MyAgenda
      is PointrMapHighlightType.Recommendations -> VenueScheduleItemsSourceType.Recommendations
    }
  }

  companion object {
    private const val TAG = "PointrMapViewModel"
  }
}
