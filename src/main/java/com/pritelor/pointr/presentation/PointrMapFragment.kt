/*
 * Shows an indoor map from the Pointr SDK, a details card for a tapped venue, blue-dot wayfinding
 * to a POI and highlighted favourite POIs. onCreate registers permission launchers and the event
 * bus. onViewCreated binds the views, creates the view model, resets its map widget and starts the
 * SDK; once the SDK is running, startPointrMap collects UI states and sends the initial load
 * intent. render then turns each PointrUIState into view work, and user actions go back to the
 * view model through onIntent. The venue card's poi, the favourite and highlighted POI lists and
 * the pending position listeners are shared by several methods.
 */
package com.pritelor.pointr.presentation

import com.pritelor.pointr.presentation.util.mapAnimationType
import com.pritelor.pointr.PointrScreenComponent.PointrSDKState as PointrUIPlatformConfigured
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pritelor.config.CONFIG
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.pointr.PointrAppComponent
import com.pritelor.pointr.PointrScreenComponent
import com.pritelor.pointr.PointrSource
import com.pritelor.pointr.R
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.databinding.PointrMapFragmentBinding
import com.pritelor.pointr.databinding.PointrPoiDetailsBottomSheetFragmentBinding
import com.pritelor.pointr.presentation.analytics.MapTapDirectionsButtonTrackEvent
import com.pritelor.pointr.presentation.analytics.MapTapFindMeButtonTrackEvent
import com.pritelor.pointr.presentation.features.PointrEmptyView
import com.pritelor.pointr.presentation.features.PointrEmptyViewState
import com.pritelor.pointr.presentation.intent.PointrViewIntent
import com.pritelor.pointr.presentation.model.PointrLoadingMapData
import com.pritelor.pointr.presentation.model.PointrMapConfiguration
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.pritelor.pointr.presentation.permissions.PointrPermissionHandler
import com.pritelor.pointr.presentation.state.PointrUIState
import com.pritelor.pointr.presentation.util.DrawablePosition
import com.pritelor.pointr.presentation.util.changeDrawableBackgroundColor
import com.pritelor.pointr.presentation.util.setDrawableColor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.brabevel.core.geojson.Feature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.geometry.GeoPolygon
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRMapFillExtrusionLayer
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.PathFindingMode
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.Location
import com.squareup.otto.Subscribe
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.view.AzimovTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Open so that subclasses can swap the components and config or override the view and map steps;
 * the lateinit views are only usable after initView has run from onViewCreated.
 */
open class PointrMapFragment : AzimovFragmentImpl() {

    /**
     * Resolved lazily on first use; it supplies the view model factory, the SDK start-up call and
     * the argument key holding the map region serial.
     */
    protected open val component: PointrScreenComponent by lazy { Product().getScreenComponent(PointrScreenComponent::class) }
    /**
     * Supplies the config and the analytics tracker used by the directions button.
     */
    protected open val appComponent: PointrAppComponent by lazy { Product().get(PointrAppComponent::class) }
    protected open val config: PointrConfig by lazy { appComponent.config }

    /**
     * Bound in initView; dismissBottomSheetIfExists and loadingDirections check isInitialized
     * because they can run before the view exists.
     */
    private lateinit var bottomSheetContainer: View
    private lateinit var bottomSheetBinding: PointrPoiDetailsBottomSheetFragmentBinding
    /**
     * POI shown in the open venue card; favourite add and remove updates act only on this POI.
     */
    private var poi: Poi? = null
    /**
     * Fallback POI for showVenueCard when no site is given or the lookup by external identifier
     * returns null.
     */
    var lastTappedPoi: Poi? = null

    lateinit var permissionHandler: PointrPermissionHandler
    lateinit var viewModel: PointrMapViewModel
    private lateinit var pointrMapFragmentBinding: PointrMapFragmentBinding
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Counts reload tries in showLocationInMap's fallback branch; it is reset to 0 when a site and
     * building are found or after the default-coordinate fallback runs.
     */
    private var attempt: Int = 0
    protected var levelUpdateJob: Job? = null
    /**
     * Cancelled before each relaunch so that only one initial map load runs at a time.
     */
    protected var loadMapJob: Job? = null
    /**
     * Cancelled before each relaunch so that retries from the empty view do not stack state
     * collectors.
     */
    protected var collectViewStatesJob: Job? = null
    /**
     * Position listeners from checkValidPosition that are still waiting for a valid fix. A
     * copy-on-write list lets a listener remove itself inside its callback while onDestroyView may
     * be iterating the same list.
     */
    private val pendingPositionListeners = CopyOnWriteArrayList<PositionManager.Listener>()
    /**
     * Number of reloads allowed before the default-coordinate fallback; with 2, the third failed
     * metadata lookup triggers the fallback.
     */
    private var fallbackAttempts = MAX_ATTEMPTS

    /**
     * Favourite POIs of the current site on every level, kept so that the current level's
     * favourites can be highlighted again after a level change.
     */
    private val allFavPois = mutableListOf<Poi>()
    /**
     * POIs that currently have an extrusion layer from highlightPOI; removeAllHighlights removes
     * their layers and empties this list.
     */
    private val currentlyHighlightedPois = mutableListOf<Poi>()

    open lateinit var emptyView: PointrEmptyView

    /**
     * The frame the SDK's map widget is shown in.
     */
    protected lateinit var mapContainer: FrameLayout

    companion object {
        private const val TAG = "PointrMapFragment"

        /**
         * If the site, building or level are not found,
         * this is the default site value that will be used to try display the map again
         */
        private const val POINTR_DEFAULT_FALLBACK_SITE = 1

        /**
         * If the site, building or level are not found,
         * this is the default building value that will be used to try display the map again
         */
        private const val POINTR_DEFAULT_FALLBACK_BUILDING = 1

        /**
         * Delay to restore the widget in milliseconds
         */
        private const val POINTR_DELAY_TO_RESTORE_WIDGET = 500L

        /**
         * Half the side, in degrees, of the square drawn for a POI without geometry. A POI at
         * 41.0, 29.0 gets corners from 40.99995 to 41.00005 in latitude and from 28.99995 to
         * 29.00005 in longitude.
         */
        private const val POINTR_BACKUP_POI_DISTANCE = 0.00005

        /**
         * Default for fallbackAttempts.
         */
        private const val MAX_ATTEMPTS = 2
    }

    /**
     * The permission launchers are registered here, before the fragment starts. The bus
     * registration lets onFavoriteChange receive FavoriteChange events until onDestroy unregisters
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        permissionHandler = PointrPermissionHandler.Builder(this)
            .setPermissions(getPermissions()).build()
        permissionHandler.registerLaunchers()
        BusProvider.register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.pointr_map_fragment, container, false)

    /**
     * initView must come first because initPointrSdk writes to emptyView at once. The view model
     * must exist before the SDK callback can reach startPointrMap.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)

        viewModel = ViewModelProvider(this, component.getViewModelFactory())[PointrMapViewModel::class.java]

        // create a new map widget
        viewModel.resetMapWidget()

        // init Pointr SDK
        initPointrSdk()
    }

    /**
     * Inits default Views.
     */
    open fun initView(view: View) {
        // An override must still set emptyView, mapContainer and the bottom sheet fields, because
        // the rest of the fragment uses them directly.
        pointrMapFragmentBinding = PointrMapFragmentBinding.bind(view)

        emptyView = pointrMapFragmentBinding.evMap
        mapContainer = pointrMapFragmentBinding.mapFragmentContainer
        emptyView.initView(config)

        // Retry action of the empty view. NO_INTERNET repeats the whole SDK start-up,
        // CONFIGURATION_ERROR only restarts the map loading, and the loading, idle and null states
        // do nothing.
        emptyView.setOnActionClick {
            when (it) {
                PointrEmptyViewState.LOADING, PointrEmptyViewState.IDLE, null -> Unit
                PointrEmptyViewState.NO_INTERNET -> {
                    initPointrSdk()
                }
                PointrEmptyViewState.CONFIGURATION_ERROR -> {
                    startPointrMap()
                }
            }
        }

        // The behavior and the binding both wrap this same container, so hiding the container also
        // hides the card the binding fills.
        bottomSheetContainer = view.requireViewById(R.id.bottom_sheet_venue_details)
        bottomSheetContainer.background.changeDrawableBackgroundColor(Theme.getColor(requireActivity(), R.color.pointr_venue_info_view_background_color))
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer)
        bottomSheetBinding = PointrPoiDetailsBottomSheetFragmentBinding
            .bind(view.requireViewById(R.id.bottom_sheet_venue_details))
    }

    /**
     *  Initiates Pointr SDK
     */
    fun initPointrSdk() {
        // The loading state is shown first. If the SDK is already RUNNING, start-up is skipped and
        // the map starts at once; otherwise each state from the callback is mapped to a map start
        // or an empty-view state.
        emptyView.setState(PointrEmptyViewState.LOADING)
        if (PointrSource.pointr?.state != Pointr.State.RUNNING) {
            component.initPointrSDK { state ->
                when (state) {
                    PointrUIPlatformConfigured.POINTR_RUNNING -> {
                        startPointrMap()
                    }
                    PointrUIPlatformConfigured.POINTR_NO_INTERNET_ERROR -> {
                        emptyView.setState(PointrEmptyViewState.NO_INTERNET)
                    }
                    PointrUIPlatformConfigured.POINTR_CONFIGURATION_ERROR -> {
                        emptyView.setState(PointrEmptyViewState.CONFIGURATION_ERROR)
                    }
                    PointrUIPlatformConfigured.POINTR_VALIDATING -> {
                        emptyView.setState(PointrEmptyViewState.LOADING)
                    }
                }
            }
        } else {
            startPointrMap()
        }
    }

    /**
     *  Initiates the Pointr Map process.
     */
    fun startPointrMap() {
        // State collection is started before the load intent is sent. Both calls cancel their
        // previous job, so a retry replaces the old coroutines instead of adding more.
        initCollectViewStates()
        sendLoadMapInitialIntent()
    }

    /**
     * Reacts to the state of the view.
     */
    open fun render(uiState: PointrUIState) {

        // Single dispatch point for view-model states; each branch hands off to one helper or
        // changes the empty view.
        when (uiState) {
            is PointrUIState.Error -> {
                emptyView.setState(PointrEmptyViewState.CONFIGURATION_ERROR)
            }
            is PointrUIState.RenderMap -> {
                displayMap(uiState)
            }
            is PointrUIState.StartBlueDotNavigation -> {
                // The directions button's progress is stopped before the route is shown.
                loadingDirections(false)
                startBlueDotWayFinding(uiState)
            }
            PointrUIState.Loading -> {
                emptyView.setState(PointrEmptyViewState.LOADING)
            }

            is PointrUIState.GetVenueDetails -> {
                showVenueCard(uiState)
            }
            PointrUIState.LoadingNavigation -> {
                loadingDirections(true)
            }
            PointrUIState.RequestUserLocationTracking -> {
                // Asks for the location and Bluetooth permissions; when granted, tracking is
                // started through the view model, and when denied, the denied permissions are
                // listed in a snackbar.
                permissionHandler.checkPermissions(
                    onGranted = { onIntent(PointrViewIntent.StartUserLocationTracking) },
                    onDenied = { showSnackBarAlert(it) }
                )
            }
            PointrUIState.NavigateToUserLocation -> {
                findMeOnMap()
            }
            is PointrUIState.SetBlueDotWayFindingMode -> {
                // The intent is only sent once the device has a valid position, which may be
                // immediately or on a later position update.
                checkValidPosition { onIntent(PointrViewIntent.StartBlueDotWayFinding(uiState.poi, uiState.mode)) }
            }
            is PointrUIState.UpdateFavorites -> {
                checkIfAnyFavoritesIsTrue(uiState.favoriteConditions)
            }
            is PointrUIState.GetFavs -> {
                refreshFavs(uiState)
            }
            PointrUIState.Idle -> {
                // no-op
            }
        }
    }

    /**
     * Fills and expands the venue card for a GetVenueDetails state. The venue's serials are stored
     * on the view model and any open card is closed first. The POI is found by the venue's
     * originalSerial used as the site's external identifier, with lastTappedPoi as the fallback.
     * Nothing is shown if there is no venue, no POI or no map widget.
     */
    private fun showVenueCard(uiState: PointrUIState.GetVenueDetails) {
        val venue = uiState.venue ?: return
        viewModel.venueSerial = venue.serial
        viewModel.indexSerials = venue.indexSerials
        dismissBottomSheetIfExists()
        poi = if (uiState.site != null) {
            PointrSource.pointr?.poiManager?.getPoiByExternalIdentifier(
                uiState.site,
                venue.originalSerial.toString()
            ) ?: lastTappedPoi
        } else {
            lastTappedPoi
        }

        poi?.let { currentPoi ->
            viewModel.getMapWidgetFragment()?.let { mapWidgetFragment ->
                mapWidgetFragment.searchFragment?.setMenuVisibility(true)
                markupPOI(currentPoi, mapWidgetFragment)
                bottomSheetBinding.tvTitle.text = venue.name
                if (venue.subtitle.isNullOrEmpty()) {
                    bottomSheetBinding.tvSubtitle.isVisible = false
                } else {
                    bottomSheetBinding.tvSubtitle.text = venue.subtitle
                    bottomSheetBinding.tvSubtitle.isVisible = true
                }
                initViewDetailsButton(bottomSheetBinding, venue)
                initDirectionsButton(bottomSheetBinding, uiState, currentPoi)
                // The favourite button targets the event index only when the config flag is on and
                // the venue has exactly one index serial. For example, ["42"] gives Index("42"),
                // and ["1","2"] gives Venue(serial).
                val favorite =
                    if (CONFIG.venueFallthroughToEventType() && !venue.indexSerials.isNullOrEmpty()
                            && viewModel.indexSerials?.size == 1 ) {
                        Index(venue.indexSerials.first())
                    } else {
                        Venue(venue.serial)
                    }
                initFavButton(bottomSheetBinding, favorite)

                initCloseButton(bottomSheetBinding)
                // The container is made visible before the state is set to expanded, because
                // dismissBottomSheetIfExists hides it by visibility only.
                bottomSheetContainer.isVisible = true
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Clears the SDK's POI highlight and hides the card. The extrusion layers added by
     * highlightPOI are left in place. It can be called before initView because of the
     * isInitialized check.
     */
    internal fun dismissBottomSheetIfExists() {
        viewModel.getMapWidgetFragment()?.mapFragment?.unhighlightAllPois()
        if (::bottomSheetContainer.isInitialized) {
            bottomSheetContainer.isVisible = false
        }
    }

    private fun initCloseButton(bottomSheetBinding: PointrPoiDetailsBottomSheetFragmentBinding) {
        bottomSheetBinding.ivCloseIcon.setColorFilter(Theme.getColor(requireActivity().applicationContext, R.color.pointr_close_button_color))
        // Closing the card brings the map widget's search view back.
        bottomSheetBinding.ivCloseIcon.setOnClickListener {
            viewModel.getMapWidgetFragment()?.searchFragment?.show()
            dismissBottomSheetIfExists()
        }
    }

    /**
     * The favourite separator flag is looked up by the lowercase class name of the favourite, so
     * it is "index" or "venue" for the two types built in showVenueCard.
     */
    private fun initFavButton(
        bottomSheetBinding: PointrPoiDetailsBottomSheetFragmentBinding,
        favorite: DataObject,
    ) {
        bottomSheetBinding.favButton.initInBackgroundFavoriteViewWith(
            favorite,
            "",
            activity,
            CONFIG.enableFavoriteSeparatorForType(favorite::class.simpleName?.lowercase())
        )
    }

    private fun initViewDetailsButton(
        bottomSheetBinding: PointrPoiDetailsBottomSheetFragmentBinding,
        venue: VenueDataUI
    ) {
        with(bottomSheetBinding.btnViewDetails) {
            text = config.venueCardDetailsButtonText()
            setTextColor(Theme.getColor(requireActivity(), R.color.pointr_venue_info_view_details_button_text_color))
        }

        bottomSheetBinding.btnViewDetails.setDrawableColor(
            requireActivity().applicationContext,
            R.drawable.ic_right_chevron,
            Theme.getColor(requireActivity(), R.color.pointr_venue_info_view_details_button_text_color),
            DrawablePosition.END
        )
        // Opens the venue screen by posting a "/venue" Nav that carries both serials.
        bottomSheetBinding.btnViewDetails.setOnClickListener {
            val nav = Nav("/venue")
            nav.setSerial(venue.serial.toString())
            nav.setOriginalSerial(venue.originalSerial.toString())
            ReplaceInfoUtil.post(nav, true)
        }
    }

    /**
     * Styles the directions button and wires its click. A click checks permissions, then waits for
     * a valid position, then asks the view model for wayfinding to the POI. A denial closes the
     * card and shows the snackbar.
     */
    private fun initDirectionsButton(
        bottomSheetBinding: PointrPoiDetailsBottomSheetFragmentBinding,
        uiState: PointrUIState.GetVenueDetails,
        poi: Poi
    ) {
        bottomSheetBinding.btnDirections.setTextColor(
            Theme.getColor(
                requireActivity(),
                R.color.pointr_venue_info_view_directions_button_text_color
            )
        )
        bottomSheetBinding.btnDirections.background.changeDrawableBackgroundColor(Theme.getColor(requireActivity(), R.color.pointr_venue_info_view_directions_button_color))

        val compassIcon = ContextCompat.getDrawable(
            requireActivity().applicationContext,
            R.drawable.pointr_venue_info_view_directions_button_image
        )
        compassIcon?.setTint(
            Theme.getColor(
                requireActivity().applicationContext,
                R.color.pointr_venue_info_view_directions_button_text_color
            )
        )

        bottomSheetBinding.btnDirections.setCompoundDrawablesRelativeWithIntrinsicBounds(
            compassIcon,
            null,
            null,
            null
        )
        bottomSheetBinding.btnDirections.setTextColor(
            Theme.getColor(
                requireActivity().applicationContext,
                R.color.pointr_venue_info_view_directions_button_text_color
            )
        )
        bottomSheetBinding.btnDirections.text = config.venueCardDirectionsButtonText()
        bottomSheetBinding.btnDirections.setOnClickListener {
            permissionHandler.checkPermissions(
                onGranted = {
                    checkValidPosition { onIntent(PointrViewIntent.StartBlueDotWayFinding(poi)) }
                },
                onDenied = {
                    dismissBottomSheetIfExists()
                    showSnackBarAlert(it)
                }
            )
            // Tracked on every click, whatever the permission result. With a null venue the serial
            // becomes the string "null" and the other two fields are empty.
            appComponent.analyticsTrackUseCase.track(MapTapDirectionsButtonTrackEvent(
                uiState.venue?.serial.toString(),
                uiState.venue?.originalSerial ?: "",
                uiState.venue?.name ?: ""
            ))
        }
    }

    /**
     * Needs a map widget; the zoom only happens once the position has both a geo point and a
     * level.
     */
    private fun findMeOnMap() {
        val mapWidget = viewModel.getMapWidgetFragment() ?: return
        checkValidPosition { calculatedLocation ->
            calculatedLocation.geoPoint?.let { geoPoint ->
                calculatedLocation.level?.let { level ->
                    zoomToValidLocation(mapWidget, geoPoint, level)
                }
            }
        }
    }

    /**
     * A location counts as valid if isGeoValid or isValid is true. A valid current location calls
     * onComplete synchronously. Otherwise a one-shot listener is registered: every null or invalid
     * update shows a toast, and the first valid one removes the listener and calls onComplete.
     * Each call adds its own listener. Without an SDK instance the listener is only recorded and
     * onComplete is never called.
     */
    fun checkValidPosition(onComplete: (CalculatedLocation) -> Unit) {
        val positionManager = PointrSource.pointr?.positionManager
        val currentLocation = positionManager?.currentCalculatedLocation
        val isValidLocation = currentLocation != null &&
            (currentLocation.isGeoValid || currentLocation.isValid)
        if (isValidLocation) {
            onComplete(currentLocation!!)
        } else {
            val observer = object : PositionManager.Listener {
                override fun onPositionManagerCalculatedLocation(loc: CalculatedLocation?) {
                    loc?.takeIf { it.isGeoValid || it.isValid }
                        ?.let {
                            positionManager?.removeListener(this)
                            pendingPositionListeners.remove(this)
                            onComplete(it)
                        }
                        ?: showToastErrorMessage("Calculating your position...")
                }
            }
            pendingPositionListeners.add(observer)
            positionManager?.addListener(observer)
        }
    }

    /**
     * Runs on the UI thread because it can be reached from a position-manager callback. North is
     * reset before zooming, then the tracking handler is told about the level change and the level
     * is shown without animation.
     */
    private fun zoomToValidLocation(mapWidget: PTRMapWidgetFragment, geoPoint: GeoPoint, level: Level) {
        requireActivity().runOnUiThread {
            mapWidget.mapFragment?.let { mapFragment ->
                mapFragment.resetNorth()
                mapFragment.zoomToLocation(geoPoint)
                mapWidget.trackingModeEventsHandler?.handleLevelChange()
                mapWidget.mapFragment?.show(level, animated = false)
            }
        }
    }

    /**
     * Shows the directions button's progress while a route is being looked for.
     */
    open fun loadingDirections(loading: Boolean) {
        // Returns early when called before initView has bound the bottom sheet.
        if (!::bottomSheetBinding.isInitialized) return
        if (loading) bottomSheetBinding.btnDirections.showLoading() else bottomSheetBinding.btnDirections.hideLoading()
    }

    private fun centerMap() {
        viewModel.resetMapWidget()
        sendLoadMapInitialIntent()
    }

    /**
     * repeatOnLifecycle reruns loadMapInitially each time the view reaches STARTED and cancels it
     * when the view stops, so a return from the background loads again.
     */
    open fun sendLoadMapInitialIntent() {
        loadMapJob?.cancel()
        loadMapJob = viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                loadMapInitially()
            }
        }
    }

    /**
     * Same lifecycle pattern as the map load; states are collected on the main dispatcher while
     * the view is at least STARTED.
     */
    open fun initCollectViewStates() {
        collectViewStatesJob?.cancel()
        collectViewStatesJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                collectViewStates()
            }
        }
    }

    /**
     * Every user action and state reaction reaches the view model only through this method.
     */
    fun onIntent(intent: PointrViewIntent) {
        viewModel.onIntent(intent)
    }

    /**
     * Displays Pointr map
     *
     * @param uiState PointrUIState.RenderMap
     */
    open fun displayMap(uiState: PointrUIState.RenderMap) {
        // Does nothing unless the SDK is RUNNING. Pathfinding is set back to NORMAL mode, and the
        // widget is built with the state's configuration or the default one. It is then shown in
        // the activity's fragment manager inside map_fragment_container, and DisplayMapHandler
        // receives its map events.
        if (PointrSource.pointr?.state == Pointr.State.RUNNING) {
            PointrSource.pointr?.pathManager?.setCurrentMode(PathFindingMode.NORMAL)
            viewModel.getMapWidgetFragment(
                uiState.pointrMapUI.configuration ?: PTRMapWidgetConfiguration.defaultConfiguration(),
            ) { mapWidgetFragment ->
                mapWidgetFragment.show(
                    requireActivity().supportFragmentManager,
                    R.id.map_fragment_container
                )

                mapWidgetFragment.setMapEventsHandler(
                    DisplayMapHandler(
                        mapWidgetFragment,
                        this,
                        uiState
                    )
                )
            }
        }
    }

    internal fun enableSearchView(fragment: PTRMapWidgetFragment) {
        fragment.setSearchEventsHandler(EnableSearchViewHandler(fragment, this))
    }

    /**
     * Starts a path session to the state's POI and shows it in the widget. During pathfinding the
     * map's POI taps are replaced by DisablePoiTapHandler. The early return skips the route error
     * toast; the toast appears when there is no session or no widget. A null POI does nothing.
     */
    private fun startBlueDotWayFinding(uiState: PointrUIState.StartBlueDotNavigation) {
        uiState.poi?.let { poi ->
            val session = PointrSource.pointr?.pathManager?.startPathSession(listOf(poi))
            if (session != null) {
                dismissBottomSheetIfExists()
                viewModel.getMapWidgetFragment()?.let { pointrMapWidget ->
                    pointrMapWidget.showPathFinding(session)
                    pointrMapWidget.setPathFindingEventsHandler(StartBlueDotWayFindingHandler(pointrMapWidget, this))
                    disablePoiTapHandler(pointrMapWidget)
                    return
                }
            }
            showToastErrorMessage(config.routeErrorMessage())
        }
    }

    /**
     * Posted to the UI thread because it can be called from position callbacks; the application
     * context is used for the toast.
     */
    private fun showToastErrorMessage(message: String) {
        requireActivity().runOnUiThread {
            Toast.makeText(requireContext().applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each call replaces the widget's map events handler, so this and disablePoiTapHandler switch
     * POI taps on and off.
     */
    open fun enablePOIMapTapHandler(fragment: PTRMapWidgetFragment) {
        fragment.setMapEventsHandler(EnablePoiMapTapHandler(fragment, this))
    }

    private fun disablePoiTapHandler(mapWidgetFragment: PTRMapWidgetFragment) {
        mapWidgetFragment.setMapEventsHandler(DisablePoiTapHandler(mapWidgetFragment))
    }

    private fun markupPOI(
        poi: Poi,
        ptrMapWidgetFragment: PTRMapWidgetFragment
    ) {
        ptrMapWidgetFragment.mapFragment?.highlightPoi(poi)
    }

    override fun onStop() {
        super.onStop()
        // Puts the view model into Idle whenever the fragment stops.
        onIntent(PointrViewIntent.Idle)
    }

    override fun onDestroyView() {
        // Removes listeners still waiting for a position so that they cannot call back into a
        // destroyed view.
        pendingPositionListeners.forEach { PointrSource.pointr?.positionManager?.removeListener(it) }
        pendingPositionListeners.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Matches the registration in onCreate.
        BusProvider.unregister(this)
        super.onDestroy()
    }

    /**
     * Adds one fill-extrusion layer per POI, with the POI's eid as the layer id. It is placed
     * relative to the "symbol_annotations" layer and is visible from zoom 0 to 24. A single
     * feature with the POI's geometry, or the backup square around its coordinates, is put on that
     * layer. The POI is then recorded in currentlyHighlightedPois; calling this twice for one POI
     * records it twice.
     */
    open fun highlightPOI(poi: Poi, ptrMapWidgetFragment: PTRMapWidgetFragment) {
        // Create specific layer (PTRMapFillExtrusionLayer poi.eid as layerId)
        val layer = PTRMapFillExtrusionLayer(poi.eid).apply {
            fillExtrusionColor = Theme.getColor(context, R.color.pointr_venue_highlight_color)
            fillExtrusionOpacity = Theme.getDimensionFloat(
                "pointr_venue_highlight_opacity",
                R.dimen.pointr_venue_highlight_opacity,
            )
            fillExtrusionHeight = Theme.getDimensionFloat(
                "pointr_venue_highlight_height",
                R.dimen.pointr_venue_highlight_height,
            )
            maxZoom = 24f
            minZoom = 0f
        }
        ptrMapWidgetFragment.mapFragment?.addLayer(layer, "symbol_annotations")

        // Create dummyFeature
        val dummyFeature = Feature(
            geometry = poi.geometry ?: GeoPolygon(
                outer = listOf(
                    GeoPoint(
                        poi.latitude + POINTR_BACKUP_POI_DISTANCE,
                        poi.longitude - POINTR_BACKUP_POI_DISTANCE
                    ),
                    GeoPoint(
                        poi.latitude + POINTR_BACKUP_POI_DISTANCE,
                        poi.longitude + POINTR_BACKUP_POI_DISTANCE
                    ),
                    GeoPoint(
                        poi.latitude - POINTR_BACKUP_POI_DISTANCE,
                        poi.longitude + POINTR_BACKUP_POI_DISTANCE
                    ),
                    GeoPoint(
                        poi.latitude - POINTR_BACKUP_POI_DISTANCE,
                        poi.longitude - POINTR_BACKUP_POI_DISTANCE
                    )
                )
            ),
            location = Location(GeoPoint(poi.latitude, poi.longitude))
        )

        // Add feature to specific layer
        ptrMapWidgetFragment.mapFragment?.addFeatures(
            listOf(dummyFeature),
            layer.identifier
        )

        currentlyHighlightedPois.add(poi)
    }

    /**
     * Removes the layer by the POI's eid only; currentlyHighlightedPois is not changed here.
     */
    private fun removeHighlightPOI(poi: Poi, ptrMapWidgetFragment: PTRMapWidgetFragment) {
        ptrMapWidgetFragment.mapFragment?.removeLayer(poi.eid)
    }

    /**
     * Uses the iterator so that the list can be emptied while it is walked.
     */
    internal fun removeAllHighlights(ptrMapWidgetFragment: PTRMapWidgetFragment) {
        val iterator = currentlyHighlightedPois.iterator()
        while (iterator.hasNext()) {
            val poi = iterator.next()
            removeHighlightPOI(poi, ptrMapWidgetFragment)
            iterator.remove()
        }
    }

    /**
     * Adds highlights for the favourites on the new level without removing the old ones; the
     * caller has to clear them first.
     */
    internal fun addHighlightsToCurrentLevel(ptrMapWidgetFragment: PTRMapWidgetFragment, newLevel: Int) {
        for (each in allFavPois) {
            if (each.level?.index == newLevel) {
                highlightPOI(each, ptrMapWidgetFragment)
            }
        }
    }

    /**
     * shows a snackBar to the user if the user denies the permissions.
     * @param deniedPermissions a List of denied Permissions
     */
    fun showSnackBarAlert(deniedPermissions: List<String>) {
        val message = permissionHandler.buildDeniedPermissionsMessage(requireActivity(), deniedPermissions)
        Snackbar.make(requireView(), message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(ContextCompat.getColor(requireActivity(), R.color.pointr_bottom_bar_background_color))
            .setActionTextColor(Theme.getColor(requireActivity(), R.color.pointr_bottom_bar_text_color))
            .setAction("Settings") {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", requireActivity().packageName, null)
                }
                requireActivity().startActivity(intent)
            }
            .show()
    }

    /**
     * From Android 12 (API S) the Bluetooth scan and connect permissions are also requested, next
     * to the two location permissions.
     */
    private fun getPermissions(): List<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
            )
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    /**
     * A map load with both a site and a building shows that site, first loading the site's data if
     * it is not ready yet. Without them, the map is reloaded until attempt reaches
     * fallbackAttempts. With 2, attempts 0 and 1 reload and the third call focuses on the default
     * site 1, building 1 and the default level, at the metadata's geo point or 0.0, 0.0, then
     * resets attempt.
     */
    open fun showLocationInMap(
        widgetFragment: PTRMapWidgetFragment,
        favsList: List<VenueDataUI>?,
        mapMetaData: PointrLoadingMapData,
        venueData: VenueDataUI?
    ) {
        // The map opens at the SDK's zoom for focusing on a location, else at the region's maximum.
        val zoomLevelForMap = widgetFragment.mapFragment?.defaultLocationZoomLevel ?: mapMetaData.maxZoomLevel
        when {
            mapMetaData.site != null && mapMetaData.building != null -> {
                attempt = 0
                val site = mapMetaData.site
                val building = mapMetaData.building
                val dataManager = PointrSource.pointr?.dataManager

                if (dataManager?.isSiteContentReady(site) == true) {
                    showSiteLevel(widgetFragment, site, building, mapMetaData.level, zoomLevelForMap, favsList)
                } else {
                    dataManager?.loadDataForSite(site)
                    // The listener is added after loadDataForSite is called. It reacts to the
                    // first ready callback of this site and then removes itself.
                    val listener = object : DataManager.Listener {
                        override fun onDataManagerReadyForSite(readySite: Site) {
                            super.onDataManagerReadyForSite(readySite)
                            // Ready events for other sites are ignored, so the listener stays
                            // registered until its own site is ready.
                            if (readySite.internalIdentifier != site.internalIdentifier) return
                            showSiteLevel(widgetFragment, site, building, mapMetaData.level, zoomLevelForMap, favsList)
                            dataManager?.removeListener(this)
                        }
                    }
                    dataManager?.addListener(listener)
                }
            }
            else -> {
                if (attempt++ < fallbackAttempts) {
                        viewModel.resetMapWidget()
                        getMapRegionSerialAndLoadMap()
                } else {
                    val levelForMap = config.defaultLevel()
                    widgetFragment.focusOnCoordinate(POINTR_DEFAULT_FALLBACK_SITE, POINTR_DEFAULT_FALLBACK_BUILDING,
                        levelForMap, mapMetaData.geoPoint?.lat ?: 0.0, mapMetaData.geoPoint?.lon ?: 0.0, config.mapAnimationType()) {
                        applyZoomLevelToMapWidget(widgetFragment, zoomLevelForMap)
                    }
                    attempt = 0
                }
            }
        }
    }

    /**
     * Shows the given level, or the whole building when level is null. After either, the zoom is
     * applied and the favourites on the widget's current level are highlighted.
     */
    open fun showSiteLevel(
        widgetFragment: PTRMapWidgetFragment,
        site: Site,
        building: Building,
        level: Level?,
        zoomLevelForMap: Double,
        favsList: List<VenueDataUI>?
    ) {
        fun applyZoomAndHighlight() {
            applyZoomLevelToMapWidget(widgetFragment, zoomLevelForMap)
            widgetFragment.level?.let { highlightFavoritePoisOnLevel(favsList, site, it.index, widgetFragment) }
        }
        if (level != null) {
            widgetFragment.showLevel(
                site.internalIdentifier, building.internalIdentifier,
                level.index) {
                applyZoomAndHighlight()
            }
        } else {
            showBuilding(widgetFragment, site.internalIdentifier, building.internalIdentifier) {
                applyZoomAndHighlight()
            }
        }
    }

    private fun showBuilding(widget: PTRMapWidgetFragment, siteId: Int, buildingId: Int, onComplete: () -> Unit) {
        widget.showBuilding(siteId, buildingId, config.mapAnimationType()) { onComplete() }
    }

    /**
     * Builds the set of favourite original serials and matches it against each POI's eid on the
     * site, which rebuilds allFavPois. Only those on levelIndex are highlighted, after all old
     * highlights are removed. A null or empty favourites list returns early and leaves existing
     * highlights and allFavPois as they are.
     */
    fun highlightFavoritePoisOnLevel(favsList: List<VenueDataUI>?, site: Site, levelIndex: Int, widgetFragment: PTRMapWidgetFragment) {
        if (!favsList.isNullOrEmpty()) {
            val favSerialSet: MutableList<String> = mutableListOf()
            for (venue in favsList) {
                venue.originalSerial?.let { serial ->
                    favSerialSet.add(serial)
                }
            }

            val favSerialSetUnique: Set<String> = favSerialSet.toSet()

            // A missing SDK, manager or POI list gives an empty list, so allFavPois ends up empty.
            val poiList = PointrSource.pointr?.poiManager?.getPois(site)?.poiList.orEmpty()
            allFavPois.clear()
            poiList.forEach { each ->
                if (favSerialSetUnique.contains(each.eid)) {
                    allFavPois.add(each)
                }
            }

            val currentFilteredList = mutableListOf<Poi>()
            for (currentLevelPoI in allFavPois) {
                if (currentLevelPoI.level?.index == levelIndex) {
                    currentFilteredList.add(currentLevelPoI)
                }
            }
            removeAllHighlights(widgetFragment)
            currentFilteredList.forEach { highlightPOI(it, widgetFragment) }
        }
    }

    /**
     * Reads the region serial from the fragment arguments. Without arguments nothing is loaded.
     * Bundle.getLong returns 0 for a missing key, so an absent key still sends a LoadMap intent
     * with serial 0.
     */
    internal fun getMapRegionSerialAndLoadMap() {
        // Get the map layer (Map Area) Serial Number to load the map.
        val mapRegionSerial: Long? = arguments?.getLong(component.mapRegionSerialKey)

        // Try to load the map, if the map layer serial is not null.
        mapRegionSerial?.let {
            onIntent(
                PointrViewIntent.LoadMap(
                    it,
                    PointrMapConfiguration.STANDARD,
                    CONFIG.venueFallthroughToEventType()
                )
            )
        }
    }

    /**
     * The zoom is also stored as the default location zoom, so the next showLocationInMap reads
     * this value back through defaultLocationZoomLevel.
     */
    fun applyZoomLevelToMapWidget(widgetFragment: PTRMapWidgetFragment, zoomLevelForMap: Double) {
        widgetFragment.mapFragment?.apply {
            setZoomLevel(zoomLevelForMap)
            setDefaultLocationZoomLevel(zoomLevelForMap)
        }
    }

    /**
     * Otto delivers FavoriteChange events here while the fragment is registered between onCreate
     * and onDestroy.
     */
    @Subscribe
    fun onFavoriteChange(change: FavoriteChange) {
        onIntent(PointrViewIntent.CheckFavorites(change))
    }

    /**
     * The pair is (added, removed), and added wins when both are true. Only the POI of the open
     * venue card is updated; without it or without a map widget the update is dropped.
     */
    private fun checkIfAnyFavoritesIsTrue(favoriteConditions: Pair<Boolean, Boolean>) {
        val (isFavoriteAdded, isFavoriteRemoved) = favoriteConditions
        val currentPoi = poi ?: return
        val mapWidgetFragment = viewModel.getMapWidgetFragment() ?: return

        when {
            isFavoriteAdded -> {
                allFavPois.add(currentPoi).also { highlightPOI(currentPoi, mapWidgetFragment) }
            }
            isFavoriteRemoved -> {
                allFavPois.remove(currentPoi).also { removeHighlightPOI(currentPoi, mapWidgetFragment) }
            }
            else -> Unit
        }
    }

    override fun onResume() {
        super.onResume()
        // Favourites are requested again on every resume, so changes made on other screens show up
        // in the highlights.
        onIntent(PointrViewIntent.GetFavs(CONFIG.venueFallthroughToEventType()))
    }

    /**
     * Needs a map widget and a site in the state. An empty result removes every highlight and
     * forgets the favourites. Otherwise the favourites on the widget's current level are
     * highlighted, and nothing happens if the widget has no level.
     */
    private fun refreshFavs(uiState: PointrUIState.GetFavs) {
        val mapWidget = viewModel.getMapWidgetFragment() ?: return
        val favsList = uiState.result
        val site = uiState.loadingMapData.site ?: return
        when {
            favsList.isNullOrEmpty() -> {
                removeAllHighlights(mapWidget)
                allFavPois.clear()
            }
            else -> mapWidget.level?.let { level ->
                highlightFavoritePoisOnLevel(favsList, site, level.index,
                    widgetFragment = mapWidget)
            }
        }
    }
}
