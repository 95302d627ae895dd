package com.brabevel.core.map.views

import android.app.Dialog
import android.graphics.PointF
import android.view.View
import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.MapDataWorker
import com.brabevel.MapWidgetDataManager
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.ExitButtonEventsHandler
import com.brabevel.core.map.handlers.LevelSelectorEventsHandler
import com.brabevel.core.map.handlers.LocationUpdatesEventsHandler
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.handlers.MapWidgetEventsHandler
import com.brabevel.core.map.handlers.MarkMyCarDetailsEventsHandler
import com.brabevel.core.map.handlers.PathFindingEventsHandler
import com.brabevel.core.map.handlers.PathUpdatesEventHandler
import com.brabevel.core.map.handlers.PoiDetailsEventsHandler
import com.brabevel.core.map.handlers.RouteSummaryEventsHandler
import com.brabevel.core.map.handlers.SearchEventsHandler
import com.brabevel.core.map.handlers.ToastMessageEventsHandler
import com.brabevel.core.map.handlers.TrackingModeEventsHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.extensions.ptrHandleLocationRequest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.DeprecationLevel
import kotlin.Lazy
import kotlin.ReplaceWith
import kotlin.jvm.functions.Function0
import org.maplibre.android.geometry.LatLng

/**
 * View to create Map Widget Fragment. Map Widget is the interactive map created to render SDK.
 * */
class PTRMapWidgetFragment() : PTRFragment() {

    /** Configuration of the map widget. */
    internal var widgetConfig: PTRMapWidgetConfiguration? = null

    /** Map Fragment to render the map of the current building, level and to make data calls from the interactive map. */
    var mapFragment: PTRMapFragment? = null
        protected set
    /** Button to switch the tracking mode of the map. */
    var mapTrackingModeButton: PTRMapTrackingModeButton? = null
        private set
    /** Search fragment to hold to handle searching operations */
    var searchFragment: SearchFragment? = null
        protected set

    /** View binding for MapWidgetFragment */
    internal var mapWidgetBinding: FragmentMapWidgetBinding? = null

    /* Building selected by the user */
    internal var userSelectedBuilding: Building? = null

    /* Level selected by the user */
    internal var userSelectedLevel: Level? = null

    /* SELECTED POI BY THE USER */
    internal var userSelectedPoi: Poi? = null

    /* Site selected by the user */
    internal var userSelectedSite: Site? = null

    /** Used for checking if user interaction occurred in order to determine if we need to animate to user location after the app is active and in tracking mode.*/
    var userInteractionOccurred: Boolean = false
        internal set

    /** Callback for executing code once map is ready.*/
    internal var onMapReady: Function0<Unit>? = null

    /** Boolean denoting if the widget components were shown. */
    internal var didShowComponents = false

    /** Identifier of the dialog shown while determining the location. */
    internal val determiningLocationDialogId: String = "determiningLocationDialog"

    private val pendingTasks: PendingTasksHandler = PendingTasksHandler()
    internal var dialog: Dialog? = null

    /* Boolean to check if user is navigating */
    internal var isNavigating = false

    /* Boolean to check if route is cancelled */
    internal var isRouteCancelled = false

    /* Boolean to check if navigation is cancelled */
    internal var isNavigationCancelled = false
    internal val obReadyTaskHandler: PendingTasksHandler = PendingTasksHandler()
    /**
     * Cached pool threads are created on demand and reused while idle.
     */
    private val executorService: ExecutorService = Executors.newCachedThreadPool()
    internal val mapWidgetEventsHandler: MapWidgetEventsHandler? by ptrMapHandler()
    val searchEventsHandler: SearchEventsHandler? by ptrMapHandler()
    val poiDetailEventsHandler: PoiDetailsEventsHandler? by ptrMapHandler()
    val markMyCarEventsHandler: MarkMyCarDetailsEventsHandler? by ptrMapHandler()
    val routeSummaryEventsHandler: RouteSummaryEventsHandler? by ptrMapHandler()
    val levelSelectorEventsHandler: LevelSelectorEventsHandler? by ptrMapHandler()
    val pathFindingEventsHandler: PathFindingEventsHandler? by ptrMapHandler()
    val pathUpdatesEventsHandler: PathUpdatesEventHandler? by ptrMapHandler()
    val mapEventsHandler: MapEventsHandler? by ptrMapHandler()
    val markMyCarButtonEventsHandler: MarkMyCarButtonEventsListener? by ptrMapHandler()
    val exitButtonEventsHandler: ExitButtonEventsHandler? by ptrMapHandler()
    val infoButtonEventsHandler: InfoButtonEventsListener? by ptrMapHandler()
    val locationUpdatesEventsHandler: LocationUpdatesEventsHandler? by ptrMapHandler()
    val trackingModeEventsHandler: TrackingModeEventsHandler? by ptrMapHandler()
    val toastMessageEventsHandler: ToastMessageEventsHandler? by ptrMapHandler()

    /**[executor] to be used to run tasks on UI thread. */
    internal val executor = PointrExecutor()
    internal val mapDidEndLoadingTaskHandler = PendingTasksHandler()

    /** Whether a navigation is currently being calculated. */
    internal var isCalculatingNavigation = AtomicBoolean(false)
    internal val markMyCarPendingTaskHandler = PendingTasksHandler()

    /** Whether the tracking mode toast should be shown when the widget components are hidden. */
    private var animateCamera = false
    private var animationType: PTRMapAnimationType? = null

    internal var ptrMapWidgetDataManager: MapWidgetDataManager = MapWidgetDataManager()
        private set

    /** Toast shown while bluetooth permission or bluetooth services are missing. */
    private lateinit var defaultToastMessageLazy: Lazy<ToastMessageModel>

    private lateinit var servicesStateListener: PermissionManager.Listener
    lateinit var locationServicesStateListenerForWayfinding: PermissionManager.Listener
        private set

    /**
     * A duration of zero milliseconds.
     */
    internal val trackingToastDurationInMs: Long = 0L

    /**
     * Function to initialize a MapWidgetFragment with PTRMapWidgetConfiguration
     */
    constructor(configuration: PTRMapWidgetConfiguration) : this() {
        widgetConfig = configuration
    }

    /**
     * Shared across all widget instances, so a pending rating request survives the fragment being
     * recreated.
     */
    companion object {
        // Whether the rating popup is waiting for pathfinding to finish.
        internal var rateDialogPending = false
    }

    /**[handleOnResume] is called by [PTRFragment]. */
    override fun handleOnResume() {
        super.handleOnResume()

        // This listener is registered on every resume and removed in handleOnStop, so each
        // resume/stop pair leaves at most one registration.
        getPointr()?.permissionManager?.addListener(servicesStateListener)

        // Without a permission manager both checks default to true, which dismisses the toast
        // instead of showing it.
        val hasPermission = getPointr()?.permissionManager?.hasBluetoothPermission ?: true
        val bluetoothServicesEnabled =
            getPointr()?.permissionManager?.isBluetoothServicesEnabled() ?: true
        // The same lazily built toast instance is queued or dismissed, so repeated resumes reuse
        // one model rather than stacking new ones.
        if (!hasPermission || !bluetoothServicesEnabled) {
            queueToastMessageModel(defaultToastMessageLazy.value)
        } else {
            dismissToastMessage(defaultToastMessageLazy.value)
        }

    }

    override fun handleOnStop() {
        getPointr()?.permissionManager?.removeListener(servicesStateListener)

        // The listener is removed before the superclass stop handling runs.
        super.handleOnStop()
    }

    internal fun handlePathSessionError(theError: PTRBaseError, retryAction: Function0<Unit>?) {
        val cause = theError.cause

        // Location services being disabled is handled at once by prompting the user. No
        // pathfinding error is advertised in this case.
        if (theError.cause == ErrorCause.LocationServicesNotEnabled) {
            requireActivity().ptrHandleLocationRequest {
                handlePermissionResults(it)
            }
            return
        }

        // A missing retry action becomes a no-op. The permission and bluetooth causes below
        // replace it with an action that resolves that cause instead of retrying.
        var action: Function0<Unit> = retryAction ?: {}

        if (cause == ErrorCause.BluetoothNotEnabled) {
            action = {
                Plog.v("Request bluetooth if needed.")
                requestBluetoothIfDisabled()
            }
        } else if (cause == ErrorCause.AccuracyAuthorizationNotGranted) {
            action = {
                requireActivity().ptrHandleLocationRequest {
                    handlePermissionResults(it)
                }
            }
        } else if (cause == ErrorCause.LocationPermissionsNotGranted) {
            action = {
                Plog.v("Check location permission because its needed.")
                checkLocationPermission()
            }
        } else if (cause == ErrorCause.BluetoothPermissionsNotGranted) {
            action = {
                Plog.v("Check bluetooth permission if needed.")
                checkBluetoothPermission()
            }
        }

        // Every path error is advertised with the navigate intent. The chosen action is attached
        // as the error's recovery step.
        PTRUIError(theError.cause).apply {
            errorIntent = ErrorIntent.NAVIGATE
            setAsPathFindingError(action)
        }.also { error ->
            advertise {
                it.pathFindingError(theError = error)
            }
        }
    }

    /**[handleRateDialogAfterPathfinding] is used to present rating popup after successfull pathfinding */
    internal fun handleRateDialogAfterPathfinding() {
        // The pending flag is cleared only when the popup is actually shown. If the rating popup
        // is not due yet, the flag stays set for a later pathfinding.
        if (rateDialogPending && shouldShowRatingPopup()) {
            rateDialogPending = false
            showRateUsDialog()
        } else {
            Plog.w("No need to show rate dialog after pathfinding done.")
        }
    }

    /**
     * Function to get level provided by [PTRMapFragment]
     */
    val level: Level?
        get() = mapFragment?.level

    /**
     * Function to get building provided by [PTRMapFragment]
     */
    val building: Building?
        get() = mapFragment?.building

    /**
     * Function to get site provided by [PTRMapFragment]
     */
    val site: Site?
        get() = mapFragment?.site

    val lastCalculatedLocation: CalculatedLocation?
        get() = mapFragment?.locationWorker?.lastLocation()

    internal val mapDataWorker: MapDataWorker?
        get() = mapFragment?.mapDataWorker

    internal fun hideToastMessage() {
        // The method re-posts itself to the UI thread and returns, because view visibility may
        // only be changed there. The early return stops the off-thread call from touching the
        // view.
        if (!PointrExecutor.isUiThread()) {
            executor.runOnUiThread {
                hideToastMessage()
            }
            return
        }
        mapWidgetBinding?.toastMessageCard?.visibility = View.GONE
    }

    internal fun hideWidgetComponents() {
        // Components are hidden only for the fly-over animation. Every other animation type leaves
        // the widget untouched.
        if (animationType != PTRMapAnimationType.flyOver) {
            return
        }
        // With no tracking-mode handler this defaults to true, so the tracking button stays
        // visible.
        animateCamera = trackingModeEventsHandler?.shouldShowTrackingModeToast ?: true
        executor.runOnUiThread {
            mapWidgetBinding?.apply {
                trackingButtonHolder.visible(show = animateCamera)
                mapTrackingModeButton?.updateUIfor(false)
                siteExitView.visible(show = false, withTransition = false)
            }

            // Pathfinding data is cleared inside the UI block, after the views are hidden, so both
            // run in order on the UI thread.
            pathUpdatesEventsHandler?.clearPathfindingData()
        }
    }

    val sessionCount: Int
        get() {
            // Without analytics the session count reads as zero.
            val sessionCount = getPointr()?.analyticsManager?.sessionCount ?: 0
            return sessionCount
        }

    internal val appTitle: String
        get() {
            // With onboarding enabled, the onboarding title wins, then the site manager's client
            // title. Without onboarding only the client title is used. An empty string is the
            // final fallback.
            val title = if (widgetConfig?.isOnboardingEnabled == true) {
                val orDefault =
                    widgetConfig?.onBoardingConfiguration?.appTitle
                        ?: getPointr()?.siteManager?.clientTitle ?: ""
                orDefault
            } else {
                getPointr()?.siteManager?.clientTitle ?: ""
            }
            return title
        }

    /** [isAnalyticsEnabled] checks pointr for configuration if the analytics is enabled */
    internal val isAnalyticsEnabled: Boolean
        get() {
            if (getPointr()?.configurationManager?.globalConfiguration?.analyticsConfiguration?.isEnabled == true) {
                return true
            }
            return false
        }

    /** [isRatingPopupEnabled] get rating popup configuration from UserInterfaceConfiguration */
    internal fun isRatingPopupEnabled(): Boolean {
        // A missing user interface configuration counts as enabled.
        return getUserInterfaceConfiguration()?.isRatingPopupEnabled ?: true
    }

    /**[isRateExperienceMade] is called to check if already user previously made rating */
    internal val isRateExperienceMade: Boolean
        get() {
            // True only when the stored flag is present and true. A missing store or key reads as
            // not rated.
            return getPointr()?.keyValueStore
                ?.getCommonBoolean("POINTR_RATE_EXPERIENCE_FINISHED") == true
        }

    fun isBlueDotOnScreen(): Boolean {
        // Any missing piece (no location, no map view) means the dot is treated as off screen.
        val positionOnScreen = lastScreenPosition ?: return false
        val screenWidth = mapFragment?.mapView?.width ?: return false
        val screenHeight = mapFragment?.mapView?.height ?: return false

        // Both bounds are inclusive, so a dot exactly on the map view's edge counts as on screen.
        // Coordinates are in the same pixel space as the map view's width and height.
        return (positionOnScreen.x in 0f..screenWidth.toFloat()
                && positionOnScreen.y in 0f..screenHeight.toFloat())
    }

    internal val shouldNoTrackingShowAlways: Boolean
        get() {
            val currentCalculatedLocation = Pointr.getPointr()?.positionManager
                ?.currentCalculatedLocation ?: return false
            val site = currentCalculatedLocation.site

            // The no-tracking state is only reported for a location with a valid site whose dot is
            // off screen. A missing site or one with the invalid identifier never counts.
            return if (site == null) {
                false
            } else if (site.internalIdentifier == PositioningTypes.INVALID_INTEGER) {
                false
            } else if (!isBlueDotOnScreen()) {
                true
            } else {
                false
            }
        }

    val lastScreenPosition: PointF?
        get() {
            val calculatedLocation = lastCalculatedLocation ?: return null

            // Only project the location when it is on the level currently shown on the map.
            val markerLevel = calculatedLocation.level
            markerLevel?.let {
                val userCurrentLevel = mapDataWorker?.getCurrentLevel()
                // A location on another level yields null, so isBlueDotOnScreen reports false
                // rather than projecting a point from a level that is not shown.
                if (userCurrentLevel?.index != it.index) return null
            }

            // On the UI thread the map projection is read directly, because posting a task and
            // waiting on it here would block forever.
            if (PointrExecutor.isUiThread()) {
                return mapFragment?.mapBoxMap?.get()?.projection
                    ?.toScreenLocation(LatLng(calculatedLocation.lat, calculatedLocation.lon))
            }

            val task = FutureTask {
                mapFragment?.mapBoxMap?.get()?.projection
                    ?.toScreenLocation(LatLng(calculatedLocation.lat, calculatedLocation.lon))
            }
            executor.runOnUiThread(task)
            // Off the UI thread, the projection is computed on the UI thread and this call blocks
            // until it finishes. Calling this getter while the UI thread waits on the caller would
            // deadlock.
            return task.get()
        }

    internal fun markMyCar(onComplete: Function0<Unit>?) {
        Plog.v("waiting onboarding to mark my car")
        // Wait if OnBoarding Widget is visible.
        obReadyTaskHandler.handle {
            onComplete?.invoke()
        }
    }

    @Deprecated(
        message = "This method is going to be removed at version 9. `show` method is going to replace the functionality.",
        replaceWith = ReplaceWith("show(level, shouldZoomToLevel)"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Delegates unchanged to showLevel.
     */
    fun loadAndSet(level: Level, shouldZoomToLevel: Boolean) {
        showLevel(
            level = level,
            shouldZoomToLevel = shouldZoomToLevel
        )
    }
}
