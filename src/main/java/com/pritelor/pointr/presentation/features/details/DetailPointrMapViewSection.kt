/*
 * Shows a venue's location on an indoor map inside a details page, and marks favorite venues on
 * that map. initView builds the views and gets the view model, then starts the SDK if needed; once
 * it runs, the section collects view-model states while the activity is started and sends a
 * load-map intent for the venue of the data object. A RenderMap state shows the map widget
 * fragment, and when the map finishes loading it fills the venue row and focuses on the POI whose
 * eid equals the venue's original serial. If site content is not ready it loads it first, and with
 * no site it retries through a fallback. GetVenueDetails states and favorite-change bus events add
 * or remove a highlight layer for that POI, using the poi, venueSerial and indexSerials fields
 * filled by earlier callbacks.
 */
package com.pritelor.pointr.presentation.features.details

import com.pritelor.pointr.presentation.util.mapAnimationType
import com.pritelor.pointr.PointrScreenComponent.PointrSDKState as PointrInitSDKState
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import com.pritelor.config.CONFIG
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.pointr.PointrAppComponent
import com.pritelor.pointr.PointrDetailScreenComponent
import com.pritelor.pointr.PointrScreenComponent
import com.pritelor.pointr.PointrSource
import com.pritelor.pointr.R
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.databinding.SectionPointrMapBinding
import com.pritelor.pointr.presentation.PointrMapViewModel
import com.pritelor.pointr.presentation.analytics.MapTapNavigateDetailsPage
import com.pritelor.pointr.presentation.features.PointrEmptyView
import com.pritelor.pointr.presentation.features.PointrEmptyViewState
import com.pritelor.pointr.presentation.intent.PointrViewIntent
import com.pritelor.pointr.presentation.model.PointrLoadingMapData
import com.pritelor.pointr.presentation.model.PointrMapConfiguration
import com.pritelor.pointr.presentation.model.PointrMapUI
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.pritelor.pointr.presentation.state.PointrUIState
import com.brabevel.core.geojson.Feature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.geometry.GeoPolygon
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.DataType
import com.brabevel.core.management.models.ErrorMessage
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.models.PTRMapFillExtrusionLayer
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.PathFindingMode
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.Location
import com.squareup.otto.Subscribe
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Index
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.pojo.FavoriteChange
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import com.selbero.azimov.util.DataObjectUtil
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.util.ViewUtil
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Details-page section built from the section cursor, the hosting details view and the shown data
 * object, all passed on to DetailsSectionImpl; initPointrSdk, initMapEventsHandler and
 * searchPoiAndFocus are open so subclasses can change SDK start-up, map events and focusing.
 */
open class DetailPointrMapViewSection(
    sectionInfo: Cursor,
    detailsView: DetailsView,
    dataObject: DataObject,
) : DetailsSectionImpl(
    sectionInfo,
    detailsView,
    dataObject,
) {
    /**
     * Held weakly, so every use reads it again and silently skips the work once the activity is
     * gone.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Resolved on first use; supplies SDK start-up, the view model factory and the navigation
     * paths used by the buttons.
     */
    private val component: PointrDetailScreenComponent by lazy {
        get(Product(), PointrDetailScreenComponent::class)
    }
    private val appComponent: PointrAppComponent by lazy {
        get(Product(), PointrAppComponent::class)
    }
    /**
     * Shared app configuration for the empty view, button text, default level and map animation
     * type.
     */
    private val config: PointrConfig by lazy {
        appComponent.config
    }

    /**
     * Set to true only by getLinkedIndexes when the venue or its single index is a favorite.
     */
    private var favStatus = false
    /**
     * These four are assigned in initView, so initView must run before any render, click or bus
     * callback touches them.
     */
    private lateinit var viewModel: PointrMapViewModel
    private lateinit var emptyView: PointrEmptyView
    private lateinit var detailSectionBinding: SectionPointrMapBinding
    private lateinit var mapViewExpand: View

    /**
     * Both are filled from the map data in buildVenueRow and later compared against the serials in
     * favorite-change events.
     */
    var venueSerial: Long? = null
    /**
     * Index serials linked to the venue, taken from the GetVenueDetails state; with the
     * fallthrough config they replace the venue serial in favorite matching.
     */
    var indexSerials: Set<Long>? = null
    private var venueOriginalSerial: String? = null
    /**
     * POI matched in buildVenueRow; favorite highlighting works only once this is set.
     */
    private var poi: Poi? = null
    /**
     * Last map data that had an original serial; onExpandViewClick reads the venue name from it.
     */
    var favorites: PointrMapUI? = null

    private var fallbackAttempts = MAX_ATTEMPTS
    
    /**
     * Counts fallback retries made while the map data has no site; handleFallback puts it back to
     * 0 after focusing on the default coordinates.
     */
    private var attempt = 0
    /**
     * Main-thread scope with its own Job, used only for the favorite-change checks.
     */
    private val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Inflates and styles the section, then gets the activity-scoped view model. emptyView must be
     * set before initPointrSdk, because that method first puts the empty view into the loading
     * state.
     */
    override fun initView(parent: ViewGroup): View? {
        detailSectionBinding = SectionPointrMapBinding.inflate(LayoutInflater.from(context), parent, false)
        emptyView = detailSectionBinding.evMap
        emptyView.initView(config)
        mapViewExpand = detailSectionBinding.viewExpand

        detailSectionBinding.fabNavigate.setBackgroundColor(
            Theme.getColor(activityRef.get(), R.color.pointr_navigate_button_background_color),
        )
        detailSectionBinding.fabNavigate.background = activityRef.get()?.let {
            Theme.getDrawableSelector(it, R.drawable.pointr_map_button_shape)
        }
        detailSectionBinding.fabNavigate.text = config.detailsDisplayCardButtonText()

        detailSectionBinding.fabNavigate.setTextColor(
            Theme.getColor(activityRef.get(), R.color.pointr_navigate_button_color),
        )

        activityRef.get()?.let {
            // The factory comes from the same component cast to PointrScreenComponent, so the view
            // model is shared with other users of this activity's view model store.
            val factory = (component as PointrScreenComponent).getViewModelFactory()
            viewModel = ViewModelProvider(it, factory)
                .get(PointrMapViewModel::class.java)

            viewModel.resetMapWidget()
        }
        // Starts the SDK, or the map at once if the SDK is already running.
        initPointrSdk()
       // Registration lets the bus deliver FavoriteChange events to onFavoriteChange.
       BusProvider.register(this)
        // Unregisters from the bus when the activity is destroyed, and the observer then removes
        // itself so it runs only once.
        activityRef.get()?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                BusProvider.unregister(this@DetailPointrMapViewSection)
                owner.lifecycle.removeObserver(this)
            }
        })
        return detailSectionBinding.root
    }

    /**
     * Fills the venue row and wires both buttons from map data; it is called after each map load,
     * so the listeners are replaced each time.
     */
    fun buildVenueRow(mapData: PointrMapUI) {
        val venueData = mapData.venueData

        val site = mapData.loadMapData.site
        // Finds the POI whose eid equals the venue's original serial in the site's POI list; it
        // stays null when there is no site, no running SDK or no match.
        val currentPoi = site?.let { PointrSource.pointr?.poiManager?.getPois(it)?.poiList?.firstOrNull{it.eid == venueData?.originalSerial}}
        poi = currentPoi

        val venueImage = detailSectionBinding.thumbnail
        // The thumbnail is shown only when the global config asks for it, and an empty URL is
        // passed when the venue has no picture.
        if (CONFIG.showVenueRowThumbnail()) {
            venueImage.visibility = View.VISIBLE
            ImageUtil.PopulateImageView.with(venueImage, venueData?.pictureUrl ?: "")
                .placeholder(ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.VENUE))
                .run()
        } else {
            venueImage.visibility = View.GONE
        }

        detailSectionBinding.title.text = venueData?.name ?: ""

        val subtitle = detailSectionBinding.subtitle
        // The subtitle view is hidden when the subtitle is null or empty.
        if (venueData?.subtitle != null && venueData.subtitle.isNotEmpty()) {
            subtitle.text = venueData.subtitle
        } else {
            subtitle.visibility = View.GONE
        }

        val favorite = detailSectionBinding.favorite
        venueSerial = venueData?.serial
        venueOriginalSerial = venueData?.originalSerial
        // A Venue for the favorite view exists only once a serial is known.
        val venue2fav = venueSerial?.let {
            Venue(it)
        }
        activityRef.get()?.let {
            favorite.initInBackgroundFavoriteViewWith(venue2fav, "", it, CONFIG.enableFavoriteSeparatorForType("venue"))
        }

        // Tapping the row posts a navigation to "/venue", carrying the serial when venue data
        // exists.
        detailSectionBinding.venueLayout.setOnClickListener {
            val nav = Nav("/venue")
            venueData?.also { nav.setSerial(it.serial.toString()) }
            ReplaceInfoUtil.post(nav, true)
        }

        // Navigate tracks an analytics event first, using the POI name when the venue name is
        // blank, then opens the secondary path with DIRECTIONS set to true and the venue name in
        // the query.
        detailSectionBinding.fabNavigate.setOnClickListener {
            appComponent.analyticsTrackUseCase.track(
                MapTapNavigateDetailsPage(
                    venueSerial.toString(),
                    venueOriginalSerial.toString(),
                    if (venueData?.name.isNullOrBlank()) poi?.name ?: "" else venueData?.name ?: "",
                ),
            )

            val nav = Nav(
                component.getSecondaryPath(),
                dataObject,
            )
            nav.setSerial(venueSerial.toString())
            nav.setOriginalSerial(venueOriginalSerial)

            val args = Bundle()
            args.putBoolean(
                "DIRECTIONS",
                true,
            )
            args.putString(
                "venue_map_name",
                venueData?.name ?: "",
            )
            nav.setQueryByArgs(args)

            ReplaceInfoUtil.post(nav, true)
        }

        // The expand tap is cleared here and set again by searchPoiAndFocus only after the camera
        // has focused on the POI, so expanding works only for a found POI.
        detailSectionBinding.viewExpand.setOnClickListener(null)

        mapViewExpand.contentDescription = (venueData?.name ?: "") + " map"
        detailSectionBinding.fabNavigate.contentDescription = "Navigate to ${venueData?.name ?: ""}"
    }

    /**
     * Sends each state to the empty view or to a handler; Loading is compared by equality, the
     * others by type, and any other state shows IDLE.
     */
    fun render(uiState: PointrUIState) {
        if (uiState is PointrUIState.Error) {
            emptyView.setState(PointrEmptyViewState.CONFIGURATION_ERROR)
        } else if (uiState is PointrUIState.RenderMap) {
            displayMap(uiState)
        } else if (uiState == PointrUIState.Loading) {
            emptyView.setState(PointrEmptyViewState.LOADING)
        } else if (uiState is PointrUIState.GetVenueDetails) {
            getLinkedIndexes(uiState)
        } else {
            emptyView.setState(PointrEmptyViewState.IDLE)
        }
    }

    /**
     * Picks whose favorite status counts. With the fallthrough config and exactly one index
     * serial, such as {42}, Index(42) is checked; with zero or several indexes, such as {1, 2},
     * the Venue's own serial is checked. A missing venue counts as not favorite.
     */
    private fun getLinkedIndexes(uiState: PointrUIState.GetVenueDetails) {
        indexSerials = uiState.venue?.indexSerials
        val isFavorite =
            if (CONFIG.venueFallthroughToEventType() && indexSerials?.size == 1)
                uiState.venue?.indexSerials?.let { Index(it.first()).isFavorite } ?: false
            else
                uiState.venue?.let { Venue(it.serial).isFavorite } ?: false

        // Highlighting needs both the POI from buildVenueRow and an existing widget fragment;
        // otherwise only favStatus changes.
        if (isFavorite) {
            favStatus = true
            poi?.let {
                viewModel.getMapWidgetFragment()?.let {fragment -> highlightPOI(it, fragment) }
            }
        }
    }

    /**
     * While the SDK is not running, the start-up callback turns each reported state into an
     * empty-view state and starts the map once it reports running.
     */
    open fun initPointrSdk() {
        emptyView.setState(PointrEmptyViewState.LOADING)

        if (PointrSource.pointr?.state != Pointr.State.RUNNING) {
            component.initPointrSDK {
                when (it) {
                    PointrInitSDKState.POINTR_RUNNING -> {
                        // Handle the success state
                        startPointrMap()
                    }
                    PointrInitSDKState.POINTR_NO_INTERNET_ERROR -> {
                        // Handle the no internet error
                        emptyView.setState(PointrEmptyViewState.NO_INTERNET)
                    }
                    PointrInitSDKState.POINTR_CONFIGURATION_ERROR -> {
                        // Handle the configuration error
                        emptyView.setState(PointrEmptyViewState.CONFIGURATION_ERROR)
                    }
                    PointrInitSDKState.POINTR_VALIDATING -> {
                        emptyView.setState(PointrEmptyViewState.LOADING)
                    }
                }
            }
        } else {
            startPointrMap()
        }
    }

    /**
     * The collector is started before the intent is sent, so the state produced by the intent is
     * collected.
     */
    private fun startPointrMap() {
        initCollectViewStates()
        sendLoadMapInitialIntent()
    }

    /**
     * Each time the activity reaches STARTED, this sends LoadMapFromVenue for the data object's
     * venue, then getVenueSerial builds and sends the same intent again.
     */
    private fun sendLoadMapInitialIntent() {
        activityRef.get()?.let {
            it.lifecycleScope.launch {
                activityRef.get()?.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    val venue = DataObjectUtil.getVenueFromObject(mDataObject)
                    onIntent(
                        PointrViewIntent.LoadMapFromVenue(
                            venue.serial(),
                            PointrMapConfiguration.DETAILS_DISPLAY,
                            CONFIG.venueFallthroughToEventType(),
                        ),
                    )
                    getVenueSerial()
                }
            }
        }
    }

    /**
     * Returns nothing; it sends LoadMapFromVenue for the data object's venue and is also how
     * handleFallback retries.
     */
    fun getVenueSerial() {
        val venue = DataObjectUtil.getVenueFromObject(mDataObject)
        onIntent(
            PointrViewIntent.LoadMapFromVenue(
                venue.serial(),
                PointrMapConfiguration.DETAILS_DISPLAY,
                CONFIG.venueFallthroughToEventType(),
            ),
        )
    }

    /**
     * Collects view-model states only while the activity is at least STARTED; collection stops on
     * stop and starts again on the next start.
     */
    private fun initCollectViewStates() {
        activityRef.get()?.let {
            it.lifecycleScope.launch {
                activityRef.get()?.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewModel.viewState.collect {
                        // render the new state
                        delay(POINTR_DELAY_TO_RESTORE_WIDGET)
                        render(it)
                    }
                }
            }
        }
    }

    fun onIntent(intent: PointrViewIntent) {
        viewModel.onIntent(intent)
    }

    /**
     * Works only while the SDK runs; it sets normal path mode and shows the widget, using the
     * state's configuration or a map-only one.
     */
    private fun displayMap(uiState: PointrUIState.RenderMap) {
        if (PointrSource.pointr?.state == Pointr.State.RUNNING) {
            PointrSource.pointr?.pathManager?.setCurrentMode(PathFindingMode.NORMAL)

            activityRef.get()?.let { activity ->
                val supportFragmentManager = activity.supportFragmentManager
                val configuration = uiState.pointrMapUI.configuration ?: PTRMapWidgetConfiguration.mapOnlyConfiguration()
                viewModel.getMapWidgetFragment(configuration) { widgetFragment ->
                    if (!supportFragmentManager.isDestroyed()) {
                        activityRef.get()?.let {
                            if (it.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                                widgetFragment.show(
                                    supportFragmentManager,
                                    R.id.map_fragment_container,
                                )

                                // After the map loads, zoom limits are set before the row is
                                // built. favorites is assigned before focusing so that a later
                                // expand tap can read the name, and focusing is skipped when there
                                // is no original serial.
                                widgetFragment.setMapEventsHandler(object : MapEventsHandler(widgetFragment) {
                                    override fun mapDidEndLoading(mapFragment: PTRMapFragment) {
                                        super.mapDidEndLoading(mapFragment)
                                        widgetFragment.mapFragment?.apply {
                                            this.maximumZoomLevel = uiState.pointrMapUI.loadMapData.maxZoomLevel
                                            this.minimumZoomLevel = uiState.pointrMapUI.loadMapData.minZoomLevel
                                        }

                                        buildVenueRow(uiState.pointrMapUI)

                                        initMapEventsHandler(widgetFragment)

                                        val favsList  = uiState.pointrMapUI.favList
                                        val venueOriginalSerial  = uiState.pointrMapUI.venueData?.originalSerial
                                        if (venueOriginalSerial != null) {
                                            favorites = uiState.pointrMapUI
                                            showLocationInMap(widgetFragment, uiState.pointrMapUI.loadMapData, venueOriginalSerial, favsList)
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hook called after each map load with the widget fragment; it does nothing here.
     */
    open fun initMapEventsHandler(fragment: PTRMapWidgetFragment) {
        // NOOP - should be overridden in child classes
    }

    /**
     * With no site it falls back; with ready site content it focuses now; otherwise it loads site
     * data and focuses when the data is ready.
     */
    fun showLocationInMap(
        widgetFragment: PTRMapWidgetFragment,
        mapMetaData: PointrLoadingMapData,
        venueOriginalSerial: String,
        favsList: List<VenueDataUI>?,
    ) {
        if (mapMetaData.site == null) {
            handleFallback(widgetFragment, mapMetaData)
        } else {
            val dataManager = PointrSource.pointr?.dataManager
            mapMetaData.site?.let {site ->

            if (dataManager?.isSiteContentReady(site) == true) {
                focusOnPoi(venueOriginalSerial, widgetFragment, site, favsList)
            } else {
                loadSiteDataAndFocus(dataManager, widgetFragment, site, venueOriginalSerial, favsList)
            }
        }
        }
    }

    /**
     * MAX_ATTEMPTS is 2: attempt 0 and attempt 1 each reset the widget and resend the load intent.
     * On the third call attempt is 2, so it focuses on the default site and building at the data's
     * point, or 0,0, and resets the counter.
     */
    private fun handleFallback(widgetFragment: PTRMapWidgetFragment, mapMetaData: PointrLoadingMapData) {
        if (attempt++ < fallbackAttempts) {
            viewModel.resetMapWidget()
            getVenueSerial()
            return
        }
        widgetFragment.focusOnCoordinate(
            POINTR_DEFAULT_FALLBACK_SITE,
            POINTR_DEFAULT_FALLBACK_BUILDING,
            config.defaultLevel(),
            mapMetaData.geoPoint?.lat ?: 0.0,
            mapMetaData.geoPoint?.lon ?: 0.0,
            config.mapAnimationType(),
        ) { }
        attempt = 0
    }

    /**
     * Only forwards to searchPoiAndFocus, which subclasses may override.
     */
    private fun focusOnPoi(
        venueOriginalSerial: String,
        widgetFragment: PTRMapWidgetFragment,
        site: Site,
        favsList: List<VenueDataUI>?,
    ) {
        searchPoiAndFocus(venueOriginalSerial, widgetFragment, site, favsList)
    }

    /**
     * Asks the data manager to load the site, then listens and focuses when the site is ready.
     * Every callback except the ready one only calls super.
     */
    private fun loadSiteDataAndFocus(
        dataManager: DataManager?,
        widgetFragment: PTRMapWidgetFragment,
        site: Site,
        venueOriginalSerial: String,
        favsList: List<VenueDataUI>?,
    ) {
        dataManager?.loadDataForSite(site)

        dataManager?.addListener(object : DataManager.Listener {
            override fun onDataManagerStartDataManagementForSite(site: Site, syncBegan: Boolean) {
                super.onDataManagerStartDataManagementForSite(site, syncBegan)
            }

            override fun onDataManagerBeginProcessingDataForSite(site: Site, dataType: DataType, processingBegan: Boolean) {
                super.onDataManagerBeginProcessingDataForSite(site, dataType, processingBegan)
            }

            override fun onDataManagerEndProcessingDataForSite(site: Site, dataType: DataType, processingFinished: Boolean, dataProcessorIncompleteOrFailed: Boolean, errors: List<ErrorMessage>?) {
                super.onDataManagerEndProcessingDataForSite(site, dataType, processingFinished, dataProcessorIncompleteOrFailed, errors)
            }

            override fun onDataManagerReadyForSite(site: Site) {
                super.onDataManagerReadyForSite(site)
                focusOnPoi(venueOriginalSerial, widgetFragment, site, favsList)
                // The listener removes itself after its first ready callback, so a later ready
                // event does not focus the map again.
                dataManager.removeListener(this)
            }

            override fun onDataManagerCompleteAllForSite(site: Site, pathDataReady: Boolean, enableSitePath: Boolean, errors: List<ErrorMessage>?) {
                super.onDataManagerCompleteAllForSite(site, pathDataReady, enableSitePath, errors)
            }
        })
    }

    /**
     * Focuses on the POI matching the original serial, but only if it has both a building and a
     * level; the camera-done callback shows Navigate, enables expand and highlights the POI. After
     * that, every site POI whose eid is among the favorites' original serials is highlighted, for
     * example favorites "A" and "B" mark POIs A and B.
     */
    open fun searchPoiAndFocus(
        venueOriginalSerial: String,
        widgetFragment: PTRMapWidgetFragment,
        site: Site,
        favsList: List<VenueDataUI>?,
    ) {
        val poiManager = PointrSource.pointr?.poiManager
        val poisSite = poiManager?.getPois(site)
        val poi = poisSite?.poiList?.firstOrNull { it.eid == venueOriginalSerial }

        poi?.let {
            val building = it.location.building
            val level = it.level
            if (building != null && level != null) {
                // Asks the view model for the venue behind this POI before the camera moves.
                onIntent(PointrViewIntent.GetVenueFromPoi(it.eid))

                widgetFragment.focusOnCoordinate(
                    site.internalIdentifier,
                    building.internalIdentifier,
                    level.index,
                    it.latitude,
                    it.longitude,
                    config.mapAnimationType(),
                ) { _ ->
                    detailSectionBinding.fabNavigate.visibility = View.VISIBLE
                    detailSectionBinding.viewExpand.setOnClickListener {
                        onExpandViewClick(venueOriginalSerial)
                    }

                    widgetFragment.mapFragment?.highlightPoi(poi)
                }
            }
        }
        if (favsList?.isNotEmpty() == true) {

            // Favorites without an original serial are dropped, and the set makes each eid lookup
            // a constant-time check.
            val setVenueOriginalSerialFavorites = favsList
                    .mapNotNull { it.originalSerial }
                    .toSet()
            val filteredPoiList =
                PointrSource.pointr?.poiManager?.getPois(site)?.poiList?.filter { it.eid in setVenueOriginalSerialFavorites }

            if (!filteredPoiList.isNullOrEmpty()) {
                filteredPoiList.forEach() {
                    highlightPOI(it, widgetFragment)
                }
            }
        }
    }

    /**
     * Opens the component's main path for this venue, naming it from the last stored map data.
     */
    private fun onExpandViewClick(venueOriginalSerial: String) {
        val nav = Nav(
            component.path,
            dataObject,
        )
        nav.setSerial(venueSerial.toString())
        nav.setOriginalSerial(venueOriginalSerial)

        val args = Bundle()
        args.putString(
            "venue_map_name",
            favorites?.venueData?.name ?: "",
        )
        nav.setQueryByArgs(args)

        ReplaceInfoUtil.post(
            nav,
            true,
        )
    }

    /**
     * Adds a fill-extrusion layer whose identifier is the POI eid, with theme color, opacity and
     * height, visible from zoom 0 to 24. A feature with the POI's shape is then drawn into that
     * layer.
     */
    private fun highlightPOI(poi: Poi, ptrMapWidgetFragment: PTRMapWidgetFragment) {
        val layer = PTRMapFillExtrusionLayer(poi.eid).apply {
            fillExtrusionColor =
                Theme.getColor(
                    this@DetailPointrMapViewSection.context,
                    R.color.pointr_venue_highlight_color,
                )
            fillExtrusionOpacity =
                Theme.getDimensionFloat(
                    "pointr_venue_highlight_opacity",
                    R.dimen.pointr_venue_highlight_opacity,
                )
            fillExtrusionHeight =
                Theme.getDimensionFloat(
                    "pointr_venue_highlight_height",
                    R.dimen.pointr_venue_highlight_height,
                )
            maxZoom = 24.0f
            minZoom = 0.0f
        }

        ptrMapWidgetFragment.mapFragment?.addLayer(layer)

        val lat = poi.latitude
        val lng = poi.longitude

        // Used when the POI has no geometry: a square 0.0001 degrees wide around its point.
        // Example: for lat 10.0 and lng 20.0, the corners run from (10.00005, 19.99995) to
        // (9.99995, 19.99995) through NE and SE.
        val backupRectangle = GeoPolygon(
            listOf(
                GeoPoint(lat + POINTR_BACKUP_POI_DISTANCE, lng - POINTR_BACKUP_POI_DISTANCE),
                GeoPoint(lat + POINTR_BACKUP_POI_DISTANCE, lng + POINTR_BACKUP_POI_DISTANCE),
                GeoPoint(lat - POINTR_BACKUP_POI_DISTANCE, lng + POINTR_BACKUP_POI_DISTANCE),
                GeoPoint(lat - POINTR_BACKUP_POI_DISTANCE, lng - POINTR_BACKUP_POI_DISTANCE),
            ),
        )

        val poiGeometry = poi.geometry ?: backupRectangle

        val pointOfInterestFeature = Feature(
            geometry = poiGeometry,
            location = Location(
                GeoPoint(lat, lng),
            ),
        )

        ptrMapWidgetFragment.mapFragment?.addFeatures(
            listOf(pointOfInterestFeature),
            layer.identifier,
        )
    }

    /**
     * Removes the layer by eid, which matches the identifier highlightPOI gave it.
     */
    private fun removeHighlightPOI(poi: Poi, ptrMapWidgetFragment: PTRMapWidgetFragment) {
        ptrMapWidgetFragment.mapFragment?.removeLayer(poi.eid)
    }

    /**
     * Bus callback for favorite changes; it is delivered while the section is registered, from
     * initView until the activity is destroyed.
     */
    @Subscribe
    fun onFavoriteChange(change: FavoriteChange) {
        checkIfAnyFavoritesIsTrue(change)
    }

    /*
     * The favorite checks run on the IO dispatcher, one async block per changed
     * favorite, and the map is only updated on the main scope once all of them are done.
     **/
    private fun checkIfAnyFavoritesIsTrue(change: FavoriteChange) {
        // Does nothing without a POI and a widget fragment. Highlighting wins over removal: with
        // venueSerial 7, a change [(7,true),(9,false)] highlights, while [(7,false)] removes.
        poi?.let { poi ->
            viewModel.getMapWidgetFragment()?.let { mapFragment ->
                coroutineScope.launch {
                    val (causesHighlight, causesRemoveHighlight) = withContext(Dispatchers.IO) {
                        val results = change.favoriteInfos.map { favoriteInfo ->
                            async {
                                val isFavorite = favoriteInfo.favoriteStatus
                                val serial = favoriteInfo.serial
                                // With the fallthrough config and known index serials, a favorite
                                // concerns this venue when its serial is one of them; otherwise it
                                // must equal venueSerial, and a null venueSerial matches nothing.
                                val firstIf = if (CONFIG.venueFallthroughToEventType() && indexSerials?.isNotEmpty() == true)
                                    indexSerials?.contains(serial) ?: (venueSerial == serial)
                                else (venueSerial != null && serial == venueSerial)
                                val causesHighlight = isFavorite && firstIf
                                // Removal needs only a match, which is why the highlight flag is
                                // checked first below.
                                val causesRemoveHighlight = firstIf
                                Pair(causesHighlight, causesRemoveHighlight)
                            }
                        }.awaitAll()
                        Pair(
                            results.any { it.first },
                            results.any { it.second }
                        )
                    }
                    if (causesHighlight) {
                        highlightPOI(poi, mapFragment)
                    } else if (causesRemoveHighlight) {
                        removeHighlightPOI(poi, mapFragment)
                    }
                }
            }
        }
    }
    /**
     * Tuning values: delay in milliseconds before each render, fallback retry count, default site
     * and building identifiers, and the half-width in degrees of the backup square.
     */
    companion object {
        private const val TAG = "DetailPointrMapViewSection"
        private const val POINTR_DELAY_TO_RESTORE_WIDGET = 500L
        private const val MAX_ATTEMPTS = 2
        private const val POINTR_DEFAULT_FALLBACK_SITE = 1
        private const val POINTR_DEFAULT_FALLBACK_BUILDING = 1
        private const val POINTR_BACKUP_POI_DISTANCE = 0.00005
    }
}
