/*
 * Shows one venue map full-screen for a single navigation target, taking the venue from the serial
 * in `nav`, and once the map finishes loading it focuses on and highlights the POI whose eid
 * matches `nav.originalSerial`. onViewCreated binds the views, builds the PointrMapViewModel from
 * the detail screen component's factory, resets the map widget and then starts the SDK. View
 * states are collected only while the view is STARTED, and each one is rendered after a fixed
 * delay. displayMap attaches the widget fragment and installs a load handler, which then hands
 * over to a handler that ignores POI taps. The minimize button leaves the screen through the
 * activity's back-press dispatcher.
 */
package com.pritelor.pointr.presentation

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import com.pritelor.config.CONFIG
import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.core.util.getScreenComponent
import com.pritelor.pointr.presentation.util.mapAnimationType
import com.pritelor.pointr.PointrAppComponent
import com.pritelor.pointr.PointrDetailScreenComponent
import com.pritelor.pointr.PointrSource
import com.pritelor.pointr.R
import com.pritelor.pointr.databinding.PointrMapFullDetailFragmentBinding
import com.pritelor.pointr.presentation.features.PointrEmptyViewState
import com.pritelor.pointr.presentation.intent.PointrViewIntent
import com.pritelor.pointr.presentation.model.PointrLoadingMapData
import com.pritelor.pointr.presentation.model.PointrMapConfiguration
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.pritelor.pointr.presentation.state.PointrUIState
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.pathfinding.PathFindingMode
import com.brabevel.core.poi.models.Poi
import com.selbero.azimov.model.Theme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class DetailPointrMapFragment : PointrMapFragment() {

    override val component: PointrDetailScreenComponent by lazy {
        // The cast throws ClassCastException if the resolved screen component is not a
        // PointrDetailScreenComponent.
        Product().getScreenComponent(PointrDetailScreenComponent::class) as PointrDetailScreenComponent
    }
    override val appComponent: PointrAppComponent by lazy {
        Product().get(PointrAppComponent::class)
    }
    private lateinit var ivMinimize: FloatingActionButton

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.pointr_map_full_detail_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view)
        // The empty-view actions wired in initView run only on click, and by then viewModel has
        // been assigned here.
        viewModel = ViewModelProvider(
            this,
            component.getViewModelFactory()
        )[PointrMapViewModel::class.java]
        viewModel.resetMapWidget()
        initPointrSdk()
    }

    private lateinit var pointrMapFullDetailFragmentBinding : PointrMapFullDetailFragmentBinding
    override fun initView(view: View) {
        pointrMapFullDetailFragmentBinding = PointrMapFullDetailFragmentBinding.bind(view)

        emptyView = pointrMapFullDetailFragmentBinding.evMap
        ivMinimize = pointrMapFullDetailFragmentBinding.ivMinimize
        mapContainer = pointrMapFullDetailFragmentBinding.mapFragmentContainer
        // With no nav, no description is set.
        mapContainer.contentDescription = nav?.getQueryString("venue_map_name")?.let { "$it map" }
        emptyView.initView(config)
        // Retry behaviour depends on the state: a configuration error restarts the map, no
        // internet re-runs SDK init, and every other state ignores the click.
        emptyView.setOnActionClick { currentState ->
            when (currentState) {
                PointrEmptyViewState.CONFIGURATION_ERROR -> startPointrMap()
                PointrEmptyViewState.NO_INTERNET -> initPointrSdk()
                else -> {}
            }
        }

        // Both colours are read from the Theme using the application context, so the button
        // follows the app theme rather than this fragment's.
        pointrMapFullDetailFragmentBinding.ivMinimize.setColorFilter(
            Theme.getColor(
                requireActivity().applicationContext,
                R.color.pointr_navigate_button_color
            )
        )
        pointrMapFullDetailFragmentBinding.ivMinimize.setBackgroundTintList(
            ColorStateList.valueOf(
                Theme.getColor(
                    requireActivity().applicationContext,
                    R.color.pointr_navigate_button_background_color
                )
            )
        )
        pointrMapFullDetailFragmentBinding.ivMinimize.show()

        // Leaving the screen goes through the back dispatcher, so any registered back callbacks
        // run before the fragment is popped.
        pointrMapFullDetailFragmentBinding.ivMinimize.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun sendLoadMapInitialIntent() {
        // Cancelling the old job stops repeated calls from stacking launchers. repeatOnLifecycle
        // re-sends the load intent each time the view comes back to STARTED. If nav or its serial
        // is null, no intent is sent.
        loadMapJob?.cancel()
        loadMapJob = viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                nav?.serial?.let {
                    onIntent(
                        PointrViewIntent.LoadMapFromVenue(
                            venueSerial = it.toLong(),
                            mapType = PointrMapConfiguration.FULLSCREEN,
                            venueFallback = CONFIG.venueFallthroughToEventType()
                        )
                    )
                }
            }
        }
    }

    override fun initCollectViewStates() {
        collectViewStatesJob?.cancel()
        // States are collected one after another, so each waits the full delay before render. If
        // the view drops below STARTED during that delay, the block is cancelled and that state is
        // never rendered.
        collectViewStatesJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.viewState.collect { state ->
                    delay(POINTR_DELAY_TO_RESTORE_DETAILED_WIDGET)
                    render(state)
                }
            }
        }
    }

    override fun loadingDirections(loading: Boolean) {
        // Only the start of loading is announced; loading = false shows nothing.
        if(loading) Toast.makeText(requireActivity(), config.messageWhenNavigationIsLoading(), Toast.LENGTH_SHORT).show()
    }

    override fun displayMap(uiState: PointrUIState.RenderMap) {
        // If the SDK is not RUNNING, rendering stops here, so no widget is attached and the empty
        // view keeps its current state.
        if (PointrSource.pointr?.state != Pointr.State.RUNNING) {
            // Pointr is not running
            return
        }
        PointrSource.pointr?.pathManager?.setCurrentMode(PathFindingMode.NORMAL)

        // When the UI state carries no widget configuration, the SDK's default configuration is
        // used.
        val configuration = uiState.pointrMapUI.configuration ?: PTRMapWidgetConfiguration.defaultConfiguration()

        viewModel.getMapWidgetFragment(configuration) { fragment ->
            fragment.show(
                requireActivity().supportFragmentManager,
                R.id.map_fragment_container
            )
            // Any pending level-update job from an earlier map is cancelled before the new load
            // handler is set.
            levelUpdateJob?.cancel()
            fragment.setMapEventsHandler(object : MapEventsHandler(fragment) {
                // On load, zoom bounds from the load data are applied first, then the target POI
                // is focused and the empty view set to IDLE. Last, enablePOIMapTapHandler sets a
                // new handler on the same fragment.
                override fun mapDidEndLoading(mapFragment: PTRMapFragment) {
                    super.mapDidEndLoading(mapFragment)
                    fragment.mapFragment?.run {
                        maximumZoomLevel = uiState.pointrMapUI.loadMapData.maxZoomLevel
                        minimumZoomLevel = uiState.pointrMapUI.loadMapData.minZoomLevel
                    }
                    showLocationInMap(
                        fragment,
                        uiState.pointrMapUI.favList,
                        uiState.pointrMapUI.loadMapData,
                        uiState.pointrMapUI.venueData
                    )
                    emptyView.setState(PointrEmptyViewState.IDLE)
                    enablePOIMapTapHandler(fragment)
                }
            })
        }
    }

    override fun enablePOIMapTapHandler(fragment: PTRMapWidgetFragment) {
        fragment.setMapEventsHandler(object : MapEventsHandler(fragment) {
            override fun mapDidReceiveTapOnPoi(mapFragment: PTRMapFragment, poi: Poi) {
                // Taps on POIs are ignored on this screen
            }
        })
    }

    /**
     * The POI is looked up in the site's full POI list by comparing eid with nav.originalSerial,
     * so a missing nav or an unknown serial yields no POI.
     */
    override fun showLocationInMap(widgetFragment: PTRMapWidgetFragment, favsList: List<VenueDataUI>?, mapMetaData: PointrLoadingMapData, venueData: VenueDataUI?) {
        val pointr = Pointr.getPointr()
        val poiManager = pointr?.poiManager
        val site = mapMetaData.site
        val pois = site?.let { poiManager?.getPois(it) }
        val poi: Poi? = pois?.poiList?.find { it.eid == nav?.originalSerial }

        val structureInternalIdentifier = poi?.location?.building?.internalIdentifier
        val siteInternalIdentifier = site?.internalIdentifier
        val buildingLevel = poi?.level?.index

        // Focusing needs the POI, its building identifier, the site identifier and the level
        // index. If any one is missing, the map stays where it is and nothing is highlighted.
        @Suppress("SENSELESS_COMPARISON")
        if (poi != null && structureInternalIdentifier != null && siteInternalIdentifier != null && buildingLevel != null) {

            // The trailing lambda runs after the camera move, so highlights are applied to the
            // focused view.
            widgetFragment.focusOnCoordinate(
                siteInternalIdentifier,
                structureInternalIdentifier,
                buildingLevel,
                poi.latitude,
                poi.longitude,
                config.mapAnimationType(),
            ) {
                val mapFragment = widgetFragment.mapFragment
                mapFragment?.highlightPoi(poi)

                // Favourites are highlighted only for the level the widget currently shows; if the
                // widget has no level, favourites are skipped.
                val currentLevelIndex = widgetFragment.level?.index
                currentLevelIndex?.let {
                    highlightFavoritePoisOnLevel(
                        favsList,
                        mapMetaData.site,
                        it,
                        widgetFragment
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Each collected view state waits this long, 500 ms, before render.
         */
        const val POINTR_DELAY_TO_RESTORE_DETAILED_WIDGET = 500L
        @Suppress("unused")
        private const val TAG = "DetailPointrMapFragment"
    }
}
