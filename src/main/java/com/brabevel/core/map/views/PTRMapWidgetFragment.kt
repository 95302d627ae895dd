/*
 * Hosts the map widget. It places a PTRMapFragment in its layout and sets up the search, POI
 * details, route summary, path finding, level selector, mark-my-car, toast and tracking-mode parts
 * from a PTRMapWidgetConfiguration. It reports state to PTRListener subscribers through the
 * advertiser. The public show*, showPathFinding and deep-link entry points look up identifiers
 * with ptrMapWidgetDataManager and record the target with updateLocation. Their steps then go
 * through PendingTasksHandler queues: pendingTasks is run at the end of configureWidget, and
 * secondaryPendingTasks after the permission, Bluetooth and on-boarding outcomes. Failures reach
 * handleError, and view work is sent to the UI thread through uiExecutor.
 */
package com.brabevel.core.map.views

import android.app.Dialog
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.PointrDataLookup
import com.brabevel.core.R
import com.brabevel.core.management.BluetoothServiceState
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PermissionManager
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
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.onboarding.PTROnBoardingDialog
import com.brabevel.core.map.views.rate.RateYourExperienceDialog
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.map.views.welcome_dialog.PTRWelcomeDialog
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.extensions.getDrawableWithTintColor
import com.brabevel.core.util.extensions.ptrHandleLocationRequest
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import android.graphics.PointF
import android.view.View
import com.brabevel.MapFocusController
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.Pointr.Companion.getPointr
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes
import java.util.concurrent.ExecutorService
import java.util.concurrent.FutureTask
import kotlin.DeprecationLevel
import kotlin.Lazy
import kotlin.ReplaceWith
import org.maplibre.android.geometry.LatLng
import android.Manifest
import android.annotation.SuppressLint
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.events_listeners.TrackingModeEventsListener
import com.brabevel.core.map.views.poi.PoiDetailsView
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.util.internal.advertise
import java.util.ArrayList
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import com.brabevel.core.analytics.model.PTRPoiInteractionEventAction
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.models.RouteSummaryViewAction
import com.brabevel.core.map.models.events_listeners.SearchEventsListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.fragment.app.FragmentManager
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.management.models.PTRDeepLinkActionType
import com.brabevel.core.management.models.PTRDeepLinkLocationType
import com.brabevel.core.map.models.PTRDeepLinkBuildingAction
import com.brabevel.core.map.models.PTRDeepLinkBuildingLocation
import com.brabevel.core.map.models.PTRDeepLinkCategoryAction
import com.brabevel.core.map.models.PTRDeepLinkCoordinateAction
import com.brabevel.core.map.models.PTRDeepLinkCoordinateLocation
import com.brabevel.core.map.models.PTRDeepLinkLevelAction
import com.brabevel.core.map.models.PTRDeepLinkLevelLocation
import com.brabevel.core.map.models.PTRDeepLinkLocation
import com.brabevel.core.map.models.PTRDeepLinkPathfindingAction
import com.brabevel.core.map.models.PTRDeepLinkPoiAction
import com.brabevel.core.map.models.PTRDeepLinkPoiLocation
import com.brabevel.core.map.models.PTRDeepLinkSiteAction
import com.brabevel.core.map.models.PTRDeepLinkStaticPathAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.views.helper_views.PTRDialog
import android.net.Uri
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.positioning.model.LocationAware
import kotlin.jvm.internal.Ref
import androidx.activity.result.ActivityResultLauncher
import com.brabevel.BlueDotLocationEngine
import com.brabevel.MapWidgetEventsDispatcher
import com.brabevel.core.configuration.MutableConfiguration
import com.brabevel.core.map.models.PoiDetailViewAction
import com.brabevel.core.util.extensions.ptrOpenLocationSettings
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import android.app.Activity
import android.content.DialogInterface
import androidx.activity.result.ActivityResult
import com.brabevel.core.map.models.SHOW_API_STAGES
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet
import com.brabevel.core.pathfinding.session.PathSession
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.brabevel.core.map.models.analyticsDescription
import com.brabevel.core.map.views.rate.RateFeedBackDialog
import com.brabevel.core.map.views.rate.ThankYouDialog
import android.graphics.drawable.Drawable
import com.brabevel.core.map.models.events_listeners.PoiDetailEventsListener
import com.brabevel.core.map.helpers.extensions.visible
import com.brabevel.core.map.viewmodels.route.RouteSummaryViewModel
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.geojson.Feature
import com.brabevel.core.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.core.map.models.events_listeners.ToastMessageEventsListener
import android.view.ViewParent
import com.brabevel.PoiMapLayers
import com.brabevel.core.map.helpers.extensions.setMargins
import com.brabevel.core.map.models.PTRDeepLinkMarkCarAction
import com.brabevel.core.map.models.PTRDeepLinkNavigateCarAction
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.core.analytics.notifyGetDirectionsEvent
import com.brabevel.core.map.handlers.InfoButtonEventsHandler
import com.brabevel.PathMapRenderer
import com.brabevel.TrackingModeManager
import com.brabevel.core.map.handlers.MarkMyCarButtonEventsHandler
import com.brabevel.core.map.models.PTRUIDialogType
import com.brabevel.core.map.models.getImageId
import com.brabevel.core.map.models.getMessageId
import com.brabevel.core.map.models.getTitleId
import com.brabevel.core.map.views.onboarding.PTRSteppedWarningDialog
import android.animation.ValueAnimator
import androidx.core.animation.doOnEnd
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.core.view.isVisible
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.map.helpers.AnimUtils
import java.util.concurrent.Semaphore

/**
 * View to create Map Widget Fragment. Map Widget is the interactive map created to render SDK.
 * */
class PTRMapWidgetFragment() : PTRFragment() {

    /** The running SDK instance, read afresh each time. */
    private val pointr: Pointr?
        get() = getPointr()


    /**
     * Set in configureWidget to the layout's tracking-mode button, only when the configuration
     * enables that button. addListener forwards TrackingModeEventsListener instances to it, and
     * dismissToastAndClick clicks it. While it is null, both of those calls do nothing.
     */
    private var trackingModeButton: PTRMapTrackingModeButton? = null

    /**
     * The configuration the views are built from. onCreate reads it from the "CONFIG_BUNDLE_KEY"
     * argument, falling back to defaultConfiguration, and the companion factories also set it
     * directly. onDestroyView clears it, so any code that runs after the view is gone sees null,
     * and the `?.` checks against it then evaluate to null.
     */
    private var widgetConfiguration: PTRMapWidgetConfiguration? = null

    /**
     * Read-only view of _mapWidgetBinding. It is non-null only between onCreateView and
     * onDestroyView, which is why its users either check it or stop early with a
     * MapViewBindingNull error.
     */
    internal val mapWidgetBinding: FragmentMapWidgetBinding?
        get() = _mapWidgetBinding

    /**
     * currentLevel, currentBuilding and currentSite are written only by updateLocation. Together
     * they record the place that the latest show request targets, with the parents taken from the
     * most specific argument given.
     */
    private var currentLevel: Level? = null

    private var currentBuilding: Building? = null

    /* SELECTED POI BY THE USER */
    internal var userSelectedPoi: Poi? = null

    private var currentSite: Site? = null

    /**
     * Holds the tracking-mode toast that advertiseTrackingModeToastMessage made permanent. The
     * next tracking-mode change, or a path session being shown, dismisses it through this
     * reference. It is null while no permanent tracking toast is on screen.
     */
    private var activeToastMessage: ToastMessageModel? = null

    private var widgetStarted = false

    /**
     * A single follow-up step, run and then cleared at the end of setUpMapWidgetComponents when
     * that method notifies listeners. The mark-my-car and category flows store their next step
     * here. The show-result callbacks set it back to null when the show failed, so the follow-up
     * never runs after a failed show.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * Set to true by showMarkMyCarDialog. handleOnboardingState reads it to decide whether to run
     * the mark-my-car queue before offering the permission dialog.
     */
    private var mapReady = false

    /**
     * Set to true by applyNavigationSession once a session has been started. endNavigation,
     * cancelRouteCalculation and a failed or cancelled session request set it back to false. While
     * it is true, onPoiClicked refuses POI clicks and startNavigation returns without starting a
     * second session.
     */
    internal var isNavigating: Boolean = false

    private var siteChangeInProgress = false

    /**
     * The last action given to performDeepLinkAction, stored before dispatch. onCarActionRequested
     * compares its type with car to choose between marking a new car and selecting the saved one.
     */
    private var deepLinkAction: PTRDeepLinkAction? = null
        set(value) {
            field = value
        }

    /**
     * The one slot for the widget's modal dialog. Every dialog helper dismisses whatever is stored
     * here before storing its own, so only the newest of these dialogs stays referenced.
     * onDestroyView dismisses it.
     */
    internal var dialog: Dialog? = null

    /**
     * Set by cancelRouteCalculation and after a failed directions request. onRouteSummaryPathReady
     * checks it first, so a path that arrives after a cancel is dropped.
     * calculateRouteSummaryForPoi and resetOnStartProperties clear it.
     */
    internal var routeCancelled = false

    /**
     * The full-screen page opened by showWebPage. Each call dismisses and replaces it, and
     * onDestroyView dismisses it.
     */
    private var webViewDialog: FullScreenWebViewDialog? = null

    // Navigation
    internal var navigationCancelled = false

    /** Map Fragment to render the map of the current building, level and to make data calls from the interactive map. */
    var mapFragment: PTRMapFragment? = null
        /**
         * The companion factories create it and link it back with setMapWidget. onViewCreated
         * places it in mapFragmentHolder, and onDestroyView sets it to null. Every map call in
         * this class goes through `mapFragment?.`, so such calls do nothing while it is null.
         */
        protected set

    /** Search fragment to hold to handle searching operations */
    var searchFragment: SearchFragment? = null
        /**
         * Created in configureWidget and added to searchFragmentHolder only when search is
         * enabled. It stays null otherwise, and every search call here is then a no-op.
         */
        protected set

    private var defaultMapEventsHandler: MapEventsHandler? = null

    /**
     * The simple class name. It is the tag of the low-heading-accuracy dialog and appears in the
     * rate-feedback log line.
     */
    private val fragmentTag: String = PTRMapWidgetFragment::class.java.simpleName

    /**
     * Queue for work that depends on the permission and on-boarding outcome. runPendingOperations
     * is called on it after the permission result, after the GPS resolution result, after the
     * Bluetooth result, in onCreate when on-boarding is off or already done, and at the end of
     * handleOnboardingState. setupMapWidget, handleError, the path-finding calls and
     * showToastMessage hand work to it.
     */
    private val secondaryPendingTasks: PendingTasksHandler = PendingTasksHandler()

    /**
     * One background thread that delivers error callbacks away from the calling thread, for focus
     * errors, POI-click errors and handleError's completion. It is shut down in onDestroy; after
     * that, an ExecutorService rejects new submissions with RejectedExecutionException.
     */
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    internal var mapWidgetEventsHandler: MapWidgetEventsHandler? by PTRHandler(null)

    private var searchEventsHandler: SearchEventsHandler? by PTRHandler(null)

    private var poiDetailEventsHandler: PoiDetailsEventsHandler? by PTRHandler(null)

    internal var markMyCarEventsHandler: MarkMyCarDetailsEventsHandler? by PTRHandler(null)

    private var routeSummaryEventsHandler: RouteSummaryEventsHandler? by PTRHandler(null)

    private var levelSelectorEventsHandler: LevelSelectorEventsHandler? by PTRHandler(null)

    internal var pathFindingEventsHandler: PathFindingEventsHandler? by PTRHandler(null)

    internal var pathUpdatesEventsHandler: PathUpdatesEventHandler? by PTRHandler(null)

    internal var mapEventsHandler: MapEventsHandler? by PTRHandler(null)

    internal var markMyCarButtonEventsHandler: MarkMyCarButtonEventsListener? by PTRHandler(null)

    internal var exitButtonEventsHandler: ExitButtonEventsHandler? by PTRHandler(null)

    internal var infoButtonEventsHandler: InfoButtonEventsListener? by PTRHandler(null)

    internal var locationUpdatesEventsHandler: LocationUpdatesEventsHandler? by PTRHandler(null)

    internal var trackingModeEventsHandler: TrackingModeEventsHandler? by PTRHandler(null)

    private var toastMessageEventsHandler: ToastMessageEventsHandler? by PTRHandler(null)

    /**
     * Runs view work on the UI thread. Many methods call themselves again through it when called
     * from another thread. onDestroyView cancels its jobs with cancelJobs.
     */
    private val uiExecutor = PointrExecutor(PTRMapWidgetFragment::class.java.toString())

    /**
     * Its only use in this class is cancelOperations in onDestroyView.
     */
    private val deferredTasks = PendingTasksHandler()

    /**
     * Places the mark-my-car prompt ahead of the permission dialog: handleOnboardingState hands
     * showOnPermissionsDialog to this handler. runPendingOperations is called on it when the
     * parking dialog is dismissed in any way, and when no mark-my-car prompt is shown at all.
     */
    private val markMyCarPendingTaskHandler: PendingTasksHandler = PendingTasksHandler()

    /**
     * Sends notifications to every registered PTRListener. Each lambda passed to advertise casts
     * the listener with `as?` to the interface it needs. A listener therefore gets only the
     * callbacks of the interfaces it implements: one that implements only
     * ToastMessageEventsListener ignores the map-loading notifications.
     */
    private var advertiser: PTRAdvertiserImpl<PTRListener> = PTRAdvertiserImpl()

    /**
     * Looks up sites, buildings, levels, POIs, categories and paths for the public show calls. It
     * answers through callbacks that carry the objects found and an optional PTRBaseError, and the
     * result handlers below check both.
     */
    internal var ptrMapWidgetDataManager: PointrDataLookup = PointrDataLookup()
        private set

    /**
     * Used as the duration of the up-to-date toast. showToast posts a delayed dismiss only when
     * the duration is above 0, so with this value of 0 that toast gets no automatic dismissal.
     */
    private val retryDelayMs: Long = 0L

    /**
     * Created on first use. The same instance is then passed to every queue and dismiss call made
     * by checkBluetoothAvailability and handleOnResume.
     */
    private val bleOffToastMessageModel by lazy { createBluetoothOffToast() }

    /**
     * Despite its name, it holds the preparing-content toast from createPreparingToast.
     * updateDataLoadToast queues it for PREPARING and dismisses it for UPDATING and UPTO_DATE.
     */
    private val lazyLocationOffToast = kotlin.lazy { createPreparingToast(this) }

    /**
     * The map-is-loading toast, typed TYPE_CONTENT_PREPARING, which updateDataLoadToast queues for
     * the UPDATING state. Because it is lazy, the context is read on first use. If the fragment
     * has no context at that moment, the text is empty and there is no drawable.
     */
    private val lazyToastMessageModel = kotlin.lazy {
        ToastMessageModel(
            type = ToastMessageModel.TYPE_CONTENT_PREPARING,
            text = context?.ptrString(R.string.ptr_map_is_loading) ?: "",
            drawable = context?.let { ContextCompat.getDrawable(it, R.drawable.toast_icon_ok) }
        )
    }

    /**
     * Registered in handleOnResume and removed in handleOnStop. Bluetooth state changes therefore
     * update the Bluetooth-off toast only while the fragment is between those two callbacks.
     */
    private val servicesStateListener = object : PermissionManager.Listener {
        override fun onBluetoothServiceStateUpdate(state: BluetoothServiceState) {
            checkBluetoothAvailability()
        }
    }

    /**
     * startPathSession registers it and onDestroy removes it. On every change of the
     * location-service state it asks the activity to handle the location request, and it launches
     * the resolution of any ResolvableApiException that comes back.
     */
    internal val locationServicesStateListenerForWayfinding = object : PermissionManager.Listener {
        override fun onLocationServiceStateUpdate(isEnabled: Boolean) {
            activity?.ptrHandleLocationRequest { exception -> launchResolution(exception) }
        }

        private fun launchResolution(exception: ResolvableApiException?) {
            exception?.let {
                val pendingIntent = it.resolution
                val intentSenderRequest = IntentSenderRequest.Builder(pendingIntent).build()
                resolutionLauncher.launch(intentSenderRequest)
            }
        }
    }

    private val acknowledgeSiteId = { siteId: String? -> Unit }

    /**
     * Used by showPoiDetails(poi) to tell MapWidgetEventsListener instances that loading has
     * started.
     */
    private val notifyMapLoading = { it: PTRListener ->
        (it as? MapWidgetEventsListener)?.onDidStartLoading()
    }

    private val notifySearchLoading = { it: PTRListener ->
        (it as? MapWidgetEventsListener)?.onDidStartLoading()
    }

    private val acknowledgeMessage = { message: String? -> Unit }

    /**
     * Used by showSite(site) to tell MapWidgetEventsListener instances that loading has started.
     */
    private val notifyRouteLoading = { it: PTRListener ->
        (it as? MapWidgetEventsListener)?.onDidStartLoading()
    }

    private val notifyLevelLoading = { it: PTRListener ->
        (it as? MapWidgetEventsListener)?.onDidStartLoading()
    }

    private val acknowledgeTitle = { title: String? -> Unit }

    private val acknowledgeSubtitle = { subtitle: String? -> Unit }

    private val acknowledgeLabel = { label: String? -> Unit }

    private val acknowledgeText = { text: String? -> Unit }

    private var userInteractionOccurredFlag = true

    /**
     * Computed in hideWidgetComponents from the tracking handler's shouldShowTrackingModeToast, or
     * true when there is no handler, and used there to show or hide the tracking-mode button.
     * setUpMapWidgetComponents copies it back into that handler flag when it shows the button.
     */
    private var animateCamera: Boolean = true

    /**
     * Registered while the fragment is being constructed, because the Activity Result API requires
     * registration before the fragment reaches CREATED. The on-boarding dialog launches it with
     * the list of permissions that are missing.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            handlePermissionResults(it)
        }

    /**
     * Continues after the system permission dialog; the granted map itself is not inspected.
     */
    private fun handlePermissionResults(permissions: Map<String, Boolean>) {
        // The on-boarding flag is stored before anything else, so handleOnboardingState does not
        // offer the permission dialog again, whatever the user answered.
        pointr?.keyValueStore?.putCommonBoolean("POINTR_ON_BOARDING_STATE", true)
        // The branches are checked in order. Location permission held but location services off
        // starts the settings resolution. Bluetooth permission held but Bluetooth off asks to
        // enable it. Otherwise the queued secondary work runs now. In the first two branches, the
        // queue runs later from resolutionLauncher or bluetoothEnableLauncher.
        if (pointr?.permissionManager?.isLocationServicesEnabled() == false &&
            pointr?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == true
        ) {
            requireActivity().ptrHandleLocationRequest { exception -> launchResolution(exception) }
        } else if (pointr?.permissionManager?.hasBluetoothPermission == true && pointr?.permissionManager?.isBluetoothServicesEnabled() == false) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            bluetoothEnableLauncher.launch(intent)
        } else {
            secondaryPendingTasks.runPendingOperations()
        }
    }

    /**
     * Receives the outcome of the location-settings resolution. RESULT_OK and RESULT_CANCELED both
     * run secondaryPendingTasks, so queued work is not left waiting for a choice that has already
     * been made; any other result code runs nothing.
     */
    private val resolutionLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {

            val pointr = getPointr()

            val permissionManager = pointr?.permissionManager
            // Precise permission and approximate-only permission both count as having location
            // here.
            val hasLocation = permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == true
                    || permissionManager?.hasLocationPermissionNotPrecise == true

            // On OK without location permission, and on CANCELED, a lambda that logs the matching
            // warning is passed to runPendingOperations.
            when (it.resultCode) {
                Activity.RESULT_OK -> {
                    Plog.i(ErrorCategory.PermissionError, ErrorCause.PermissionNeededToEnableGPS, null,
                        "User has enabled the gps")
                    if (hasLocation) {
                        secondaryPendingTasks.runPendingOperations()
                    } else {
                        secondaryPendingTasks.runPendingOperations {
                            Plog.w(PTRBaseError(ErrorCause.LocationPermissionsNotGranted).message)
                        }
                    }
                }

                Activity.RESULT_CANCELED -> {
                    Plog.i(ErrorCategory.PermissionError, ErrorCause.PermissionNeededToEnableGPS, null,
                        "User refused to enable the gps")
                    secondaryPendingTasks.runPendingOperations {
                        Plog.w(PTRBaseError(ErrorCause.LocationServicesNotEnabled).message)
                    }
                }
            }
        }

    /**
     * Receives the result of the enable-Bluetooth screen. onBluetoothResult ignores the result
     * code and runs secondaryPendingTasks, so queued work continues whether or not the user turned
     * Bluetooth on.
     */
    private val bluetoothEnableLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onBluetoothResult(this, result)
        }

    /**
     * Starts the resolution carried by a ResolvableApiException through resolutionLauncher. A null
     * exception or a missing PendingIntent does nothing.
     */
    private fun launchResolution(exception: ResolvableApiException?) {
        exception?.let {
            val pendingIntent: PendingIntent? = it.resolution
            val intentSenderRequest: IntentSenderRequest? =
                pendingIntent?.let { IntentSenderRequest.Builder(it).build() }
            intentSenderRequest?.let { resolutionLauncher.launch(it) }
        }
    }

    init {
        // Assigned in init, so a default handler exists before any view does. setupMapWidget later
        // keeps whatever handler is present at that time, including one set by the host app in
        // between.
        mapWidgetEventsHandler = MapWidgetEventsHandler(this)
    }

    private var operationInProgress = AtomicBoolean(false)

    /**
     * The duration of the short tracking-mode toast. After 1000 ms, showToast's delayed dismiss
     * removes it.
     */
    private val pollIntervalMs = 1000L

    // Shows the Bluetooth-off toast while the permission is missing or Bluetooth is turned off
    private fun checkBluetoothAvailability() {
        // The `== false` tests make a missing SDK or permission manager count as available: null
        // == false is false, so with no SDK the dismiss branch runs and no Bluetooth-off toast is
        // shown.
        if (pointr?.permissionManager?.hasBluetoothPermission == false ||
            pointr?.permissionManager?.isBluetoothServicesEnabled() == false
        ) {
            queueToastMessageModel(bleOffToastMessageModel)
        } else {
            dismissToastMessage(bleOffToastMessageModel)
        }
    }

    /**
     * Fields in order: the type key, the localized no-Bluetooth text, the v600 foreground color,
     * the no-Bluetooth icon tinted with the danger color, a duration of 0 and a priority of 30.
     * With a duration of 0, showToast never dismisses this toast by itself; it stays until
     * checkBluetoothAvailability or handleOnResume dismisses it. requireContext throws
     * IllegalStateException when no context is attached.
     */
    private fun createBluetoothOffToast(): ToastMessageModel {
        val noBluetooth = context?.ptrString(R.string.no_bluetooth) ?: ""
        val v600Color = theme.foregroundColor.v600
        return ToastMessageModel(
            "TOAST_MESSAGE_TYPE_NO_BLUETOOTH",
            noBluetooth,
            v600Color,
            requireContext().getDrawableWithTintColor(
                R.drawable.no_bluetooth,
                theme.dangerColor.baseColor
            ),
            0L,
            30
        )
    }

    /**
     * Worked example: a configuration without the edge-to-edge flag, targetSdkVersion 34 and a
     * device on API 35 give false || (false && true) = false, so nothing is arranged.
     */
    private fun arrangeEdgeToEdgeInsets() {
        // && binds tighter than ||. Edge-to-edge applies when the display specs ask for it, or
        // when both the app's targetSdkVersion and the device SDK are at least VANILLA_ICE_CREAM.
        // A targetSdkVersion that cannot be read counts as VANILLA_ICE_CREAM.
        val shouldEnableEdgeToEdge =
            widgetConfiguration?.ptrMapWidgetDisplaySpecs?.isEdgeToEdgeEnabled == true ||
                    (context?.applicationContext?.applicationInfo?.targetSdkVersion
                        ?: android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
        if (shouldEnableEdgeToEdge) {
            // The insets that exist now are applied at once for the first layout.
            // getRootWindowInsets returns null while the view is not attached; in that case only
            // the listener below applies them.
            val rootView = mapWidgetBinding!!.root
            val mandatorySystemGestures =
                ViewCompat.getRootWindowInsets(mapWidgetBinding!!.root)?.getInsets(
                    WindowInsetsCompat.Type.mandatorySystemGestures()
                )
            if (mandatorySystemGestures != null) {
                applyInsetMargins(rootView, mandatorySystemGestures)
            }

            // Later inset passes use systemGestures rather than mandatorySystemGestures, and the
            // bottom becomes the keyboard height beyond the gesture area. For example, an IME
            // bottom of 900 px and a gesture bottom of 60 px give 840. With the keyboard closed, 0
            // − 60 is raised to 0. The insets are returned unchanged, so child views still receive
            // them.
            ViewCompat.setOnApplyWindowInsetsListener(mapWidgetBinding!!.root) { view, windowInsets ->
                val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
                applyInsetMargins(
                    view,
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures())
                        .let { insets ->
                            Insets.of(
                                insets.left,
                                insets.top,
                                insets.right,
                                (imeInsets.bottom - insets.bottom).coerceAtLeast(0)
                            )
                        }
                )
                windowInsets
            }
        } else {
            Plog.v("Edge to Edge is not enabled. No need to arrange insets")
        }
    }

    /**
     * The logo URL from the global UI configuration, or null without an SDK or a configuration.
     * The dialog and splash code treat null or blank as "no logo" and fall back to default_icon.
     */
    private fun loadAppLogoUrl(): String? {
        return getUserInterfaceConfiguration()?.appLogoUrl
    }



    /** Configuration of the map widget. */
    internal var widgetConfig: PTRMapWidgetConfiguration? = null

    /** Button to switch the tracking mode of the map. */
    var mapTrackingModeButton: PTRMapTrackingModeButton? = null
        private set

    /* Building selected by the user */
    internal var userSelectedBuilding: Building? = null

    /* Level selected by the user */
    internal var userSelectedLevel: Level? = null

    /* Site selected by the user */
    internal var userSelectedSite: Site? = null

    /**
     * Logged whenever it is set to true. updateLocation sets it to false for every new target,
     * while showPoiDetailsInternal, showPathSession, onPoiNavigate and the category callbacks set
     * it to true.
     */
    var userInteractionOccurred: Boolean = false
        set(value) {
            if (value) {
                Plog.v("User interaction occurred")
            }
            field = value
        }

    /** Callback for executing code once map is ready.*/
    internal var onMapReady: Function0<Unit>? = null

    /** Boolean denoting if the widget components were shown. */
    internal var didShowComponents = false

    /** Identifier of the dialog shown while determining the location. */
    internal val determiningLocationDialogId: String = "determiningLocationDialog"

    /**
     * The main queue for show steps that need the components configured. configureWidget calls
     * runPendingOperations on it as its last step. The show result handlers, the data-load toasts,
     * the mark-my-car prompts and the on-boarding step all hand work to it.
     */
    private val pendingTasks: PendingTasksHandler = PendingTasksHandler()

    /**
     * markMyCar passes its completion through this handler.
     */
    internal val obReadyTaskHandler: PendingTasksHandler = PendingTasksHandler()

    /**
     * The category callbacks use it to call onComplete(null) through runOnBackground, off the
     * thread that finished showing the site.
     */
    internal val executor = PointrExecutor(PTRMapWidgetFragment::class.java.name)

    internal val mapDidEndLoadingTaskHandler = PendingTasksHandler()

    /** Whether a navigation is currently being calculated. */
    internal var isCalculatingNavigation = AtomicBoolean(false)

    /**
     * The animation of the latest public show call. hideWidgetComponents and updateLoadingOverlay
     * act only when it is flyOver, and onPoiLevelLoaded reuses it for the POI focus.
     */
    private var animationType: PTRMapAnimationType = PTRMapAnimationType.standard

    /** Toast shown while bluetooth permission or bluetooth services are missing. */
    private lateinit var defaultToastMessageLazy: Lazy<ToastMessageModel>

    internal val trackingToastDurationInMs: Long = 0L

    /**
     * Function to initialize a MapWidgetFragment with PTRMapWidgetConfiguration
     */
    constructor(configuration: PTRMapWidgetConfiguration) : this() {
        // Sets only widgetConfig. onCreate reads the configuration from the arguments, so a
        // fragment built with this constructor alone falls back to defaultConfiguration. Android
        // recreates fragments through the no-argument constructor, so only values stored in
        // arguments survive that recreation.
        widgetConfig = configuration
    }

    /**[handleOnResume] is called by [PTRFragment]. */
    override fun handleOnResume() {
        // Registers the services listener first, so later Bluetooth changes are seen, and then
        // matches the toast to the current state.
        super.handleOnResume()

        getPointr()?.permissionManager?.addListener(servicesStateListener)

        // Here a missing SDK counts as "permission granted" and "Bluetooth enabled" (?: true), so
        // without an SDK the toast is dismissed rather than queued.
        val hasPermission = getPointr()?.permissionManager?.hasBluetoothPermission ?: true
        val bluetoothServicesEnabled =
            getPointr()?.permissionManager?.isBluetoothServicesEnabled() ?: true
        if (!hasPermission || !bluetoothServicesEnabled) {
            queueToastMessageModel(bleOffToastMessageModel)
        } else {
            dismissToastMessage(bleOffToastMessageModel)
        }

    }

    override fun handleOnStop() {
        // Unregisters before calling super, undoing the registration made in handleOnResume.
        getPointr()?.permissionManager?.removeListener(servicesStateListener)

        super.handleOnStop()
    }

    /**
     * Chooses the retry offered with a path-session failure. Its result is advertised as
     * PTRError.NoPath carrying a PTRUIError with intent NAVIGATE.
     */
    internal fun handlePathSessionError(theError: PTRBaseError, retryAction: Function0<Unit>?) {
        val cause = theError.cause

        // A disabled location service does not produce a failure notification at all: the settings
        // resolution starts and the method returns.
        if (theError.cause == ErrorCause.LocationServicesNotEnabled) {
            requireActivity().ptrHandleLocationRequest { launchLocationResolution(it) }
            return
        }

        // The caller's retry is kept for every cause not matched below. Without a retryAction, the
        // retry is an empty action. Bluetooth off requests the Bluetooth service; missing accuracy
        // authorization starts the location resolution; missing location or Bluetooth permission
        // opens the settings through the companion checks.
        var action: Function0<Unit> = retryAction ?: {}

        if (cause == ErrorCause.BluetoothNotEnabled) {
            action = {
                Plog.v("Request bluetooth if needed.")
                requestBluetoothServiceIfDisabled()
            }
        } else if (cause == ErrorCause.AccuracyAuthorizationNotGranted) {
            action = {
                requireActivity().ptrHandleLocationRequest { launchLocationResolution(it) }
            }
        } else if (cause == ErrorCause.LocationPermissionsNotGranted) {
            action = {
                Plog.v("Check location permission because its needed.")
                checkLocationPermission(this)
            }
        } else if (cause == ErrorCause.BluetoothPermissionsNotGranted) {
            action = {
                Plog.v("Check bluetooth permission if needed.")
                checkBluetoothPermission(this)
            }
        }

        PTRUIError(theError.cause).apply {
            errorIntent = ErrorIntent.NAVIGATE
            setAsPathFindingError(action)
        }.also { error ->
            advertise {
                (it as? MapWidgetEventsListener)?.onFailure(PTRError.NoPath.apply { ptrUIError = error })
            }
        }
    }

    /**[handleRateDialogAfterPathfinding] is used to present rating popup after successfull pathfinding */
    internal fun handleRateDialogAfterPathfinding() {
        // The pending flag is cleared only when the dialog is actually shown. If
        // shouldShowRatingPopup returns false now, a later finished pathfinding can still show the
        // dialog.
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

    /**
     * Read from the map fragment's location worker. It is null when there is no map fragment or no
     * worker.
     */
    val lastCalculatedLocation: CalculatedLocation?
        get() = mapFragment?.locationWorker?.currentCalculatedLocation

    internal val mapDataWorker: MapFocusController?
        get() = mapFragment?.mapDataWorker

    internal fun hideToastMessage() {
        // Called from another thread, it calls itself again through uiExecutor.runOnUiThread; the
        // card is hidden only on a pass where isUiThread returns true. scheduleDelayedHide calls
        // it from its scheduler thread.
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread {
                hideToastMessage()
            }
            return
        }
        // Hides the card directly, without any listener notification, unlike dismissToastMessage.
        mapWidgetBinding?.toastMessageCard?.visibility = View.GONE
    }

    internal fun hideWidgetComponents() {
        // Acts only when the latest show used flyOver.
        if (animationType != PTRMapAnimationType.flyOver) {
            return
        }
        // Without a tracking handler the button stays visible (true). The exit button is always
        // hidden and the path-finding data cleared, all inside the UI-thread block.
        animateCamera = trackingModeEventsHandler?.shouldShowTrackingModeToast ?: true
        uiExecutor.runOnUiThread {
            mapWidgetBinding?.apply {
                mapTrackingModeChangeButton.setViewVisible(animateCamera)
                trackingModeButton?.updateUi()
                exitButton.setViewVisible(false)
            }

            pathUpdatesEventsHandler?.clearPathfindingData()
        }
    }

    /**
     * The analytics session count, or 0 without an SDK. shouldShowRatingPopup requires it to be
     * above 1.
     */
    val sessionCount: Int
        get() {
            val sessionCount = getPointr()?.analyticsManager?.sessionCount ?: 0
            return sessionCount
        }

    /**
     * With on-boarding enabled, the on-boarding configuration's title is used first, then the site
     * manager's client title, then an empty string. Otherwise only the client title is used, or an
     * empty string. The welcome and permission dialogs show this title.
     */
    internal val appTitle: String
        get() {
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
            // False whenever any part of the configuration chain is null.
            if (getPointr()?.configurationManager?.globalConfiguration?.analyticsConfiguration?.isEnabled == true) {
                return true
            }
            return false
        }

    /** [isRatingPopupEnabled] get rating popup configuration from UserInterfaceConfiguration */
    internal fun isRatingPopupEnabled(): Boolean {
        // Defaults to true when no UI configuration can be read.
        return getUserInterfaceConfiguration()?.isRatingPopupEnabled ?: true
    }

    /**[isRateExperienceMade] is called to check if already user previously made rating */
    internal val isRateExperienceMade: Boolean
        get() {
            // Reads the flag that showRateFeedbackDialog, onRateFeedbackDismissed and
            // onRateExperienceDismissed write. Rating, or dismissing either rating dialog,
            // therefore stops the popup from appearing again.
            return getPointr()?.keyValueStore
                ?.getCommonBoolean("POINTR_RATE_EXPERIENCE_FINISHED") == true
        }

    /**
     * Worked example: for a 1080 × 1920 map view, (1080, 500) counts as on screen and (1081, 500)
     * does not. No location, no map view, or a location on another level (lastScreenPosition is
     * null) all give false.
     */
    fun isBlueDotOnScreen(): Boolean {
        val positionOnScreen = lastScreenPosition ?: return false
        val screenWidth = mapFragment?.mapView?.width ?: return false
        val screenHeight = mapFragment?.mapView?.height ?: return false

        // The edges are included: x must lie in [0, width] and y in [0, height].
        return (positionOnScreen.x in 0f..screenWidth.toFloat()
                && positionOnScreen.y in 0f..screenHeight.toFloat())
    }

    /**
     * True only when there is a calculated location whose site is not INVALID_INTEGER and the blue
     * dot is outside the visible map. advertiseTrackingModeToastMessage uses it to make the
     * no-tracking toast permanent.
     */
    internal val shouldNoTrackingShowAlways: Boolean
        get() {
            val currentCalculatedLocation = Pointr.getPointr()?.positionManager
                ?.currentCalculatedLocation ?: return false
            val site = currentCalculatedLocation.site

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
            // Null when there is no calculated location yet.
            val calculatedLocation = lastCalculatedLocation ?: return null

            // Only project the location when it is on the level currently shown on the map.
            val markerLevel = calculatedLocation.level
            markerLevel?.let {
                val userCurrentLevel = mapDataWorker?.getCurrentLevel()
                if (userCurrentLevel?.index != it.index) return null
            }

            // On the UI thread, the projection is read directly.
            if (PointrExecutor.isUiThread()) {
                return mapFragment?.mapBoxMap?.get()?.projection
                    ?.toScreenLocation(LatLng(calculatedLocation.lat, calculatedLocation.lon))
            }

            // From any other thread, the projection is wrapped in a FutureTask and run by
            // uiExecutor, and task.get() blocks the caller until the UI thread has run it. This
            // getter must therefore not be called from a thread that the UI thread is waiting on.
            val task = FutureTask<PointF?> {
                mapFragment?.mapBoxMap?.get()?.projection
                    ?.toScreenLocation(LatLng(calculatedLocation.lat, calculatedLocation.lon))
            }
            uiExecutor.runOnUiThread(task)
            return task.get()
        }

    /**
     * onComplete is handed to obReadyTaskHandler.handle rather than called here; the log line
     * marks the wait for on-boarding.
     */
    internal fun markMyCar(onComplete: Function0<Unit>?) {
        Plog.v("waiting onboarding to mark my car")
        // Wait if OnBoarding Widget is visible.
        obReadyTaskHandler.handle {
            onComplete?.invoke()
        }
    }

    @Deprecated(
        message = "This method is going to be removed at version 9. `show` method is going to replace the functionality.",
        replaceWith = ReplaceWith(expression = "show(site = site)"),
        level = DeprecationLevel.WARNING
    )

    /**
     * Forwards to showLevel with standard animation and the default empty completion, so the
     * caller hears nothing about the result.
     */
    fun loadAndSet(level: Level, shouldZoomToLevel: Boolean) {
        showLevel(
            level = level,
            shouldZoomToLevel = shouldZoomToLevel
        )
    }



    /**
     * Builds the welcome dialog; it is shown later, by showImageDialog, once its logo is set.
     */
    private fun showWelcomeDialog(fragment: PTRMapWidgetFragment) {
        // Back presses and outside touches cannot close it, so the only way forward is the primary
        // button. That button runs finishMapWidgetSetup, which hides the splash and then runs the
        // on-boarding step.
        val dialog = PTRWelcomeDialog(
            context = fragment.requireContext(),
            appTitle = fragment.appTitle,
            primaryButtonAction = {
                finishMapWidgetSetup(fragment)
            }
        ).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        // Stored in the companion so that handleOnboardingState and onDestroyView can dismiss it.
        welcomeDialog = dialog

        // Logo choice: the on-boarding topImageResId when set; else default_icon when there is no
        // logo URL; else the URL is loaded by Glide, and OnBoardingLogoListener shows the dialog
        // when the image loads or fails.
        val sdkLogoResId = fragment.widgetConfiguration
            ?.onBoardingConfiguration
            ?.topImageResId

        // Fall back to the default icon only when no logo url is available
        val logoResId = sdkLogoResId ?: if (loadAppLogoUrl().isNullOrBlank()) {
            R.drawable.default_icon
        } else {
            null
        }

        if (logoResId != null) {
            val imageView = dialog.binding.welcomeLogo
            fragment.context?.let { ContextCompat.getDrawable(it, logoResId) }?.let {
                fragment.showImageDialog(dialog, imageView, it)
            }
        } else {
            fragment.context?.let {
                Glide
                    .with(it)
                    .load(loadAppLogoUrl())
                    .listener(OnBoardingLogoListener(fragment, dialog))
                    .submit()
            }
        }
    }

    /**
     * Reached either from the 2000 ms delayed post in onViewCreated or from the welcome dialog's
     * button. It hides the splash container and then hands the on-boarding step to pendingTasks.
     */
    private fun hideSplashScreen(fragment: PTRMapWidgetFragment) {
        fragment.mapWidgetBinding?.widgetSplashContainer?.visibility = View.GONE
        Plog.v("Hiding splash screen")
        fragment.processPendingTasks()
    }

    // endregion

    private fun createUpToDateToast() = ToastMessageModel(
        type = "TOAST_MESSAGE_TYPE_CONTENT_UP_TO_DATE",
        text = context?.ptrString(R.string.up_to_date) ?: "",
        backgroundColor = Companion.theme.successColor.v700,
        drawable = requireContext().getDrawableWithTintColor(
            R.drawable.ic_tick,
            Companion.theme.successColor.v700
        ),
        duration = retryDelayMs,
        priority = 20
    )

    // region Private Methods

    private fun processPendingTasks() {
        // Called from onCreate when the splash is disabled and from hideSplashScreen, so the
        // on-boarding check follows the splash when there is one.
        pendingTasks.handle {
            handleOnboardingState()
        }
    }

    /**
     * Dialog that pops up to explain the required permissions in detail and accepts actions
     **/
    private fun showOnPermissionsDialog() {
        // Dismiss the onboarding dialog shown before
        onBoardingDialog?.dismiss()

        // Create an empty list of permissions
        val permissions = mutableListOf<String>()

        // Builds the runtime permission list. Fine location is added when while-in-use location is
        // missing; BLUETOOTH_SCAN and BLUETOOTH_CONNECT are added together when Bluetooth
        // permission is missing. Without an SDK the list stays empty.
        pointr?.permissionManager?.let { permissionManager ->
            // Check for foreground location permission
            if (!permissionManager.hasLocationPermissionWhileInUse) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }

            // Check for Bluetooth permissions
            if (!permissionManager.hasBluetoothPermission) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN)
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
        }

        // With nothing to ask, on-boarding is recorded as done and the queued secondary work runs
        // at once, without any dialog.
        if (permissions.isEmpty()) {
            pointr?.keyValueStore?.putCommonBoolean("POINTR_ON_BOARDING_STATE", true)
            secondaryPendingTasks.runPendingOperations()
        } else {
            // The on-boarding configuration's privacy URL applies only while on-boarding is
            // enabled. Otherwise the UI configuration's URL is used, then the built-in fallback
            // string.
            val privacyPolicyUrl = if (widgetConfiguration?.isOnboardingEnabled == true) {
                widgetConfiguration?.onBoardingConfiguration?.privacyPolicyUrlString
                    ?: getUserInterfaceConfiguration()?.privacyPolicyUrl
                    ?: "https://www.privacy.example/technology/privacy-and-security"
            } else {
                getUserInterfaceConfiguration()?.privacyPolicyUrl
                    ?: "https://www.privacy.example/technology/privacy-and-security"
            }

            // The primary button launches the system permission request with the collected list,
            // and handlePermissionResults continues from the answer.
            val permissionsDialog = PTROnBoardingDialog(
                context = requireContext(),
                appTitle = appTitle,
                privacyPolicyUrlString = privacyPolicyUrl,
                primaryButtonAction = {
                    activityResultLauncher.launch(permissions.toTypedArray())
                }
            )

            // Not cancelable, so the user can only continue through the permission request.
            permissionsDialog.setCancelable(false)
            permissionsDialog.setCanceledOnTouchOutside(false)
            // Stored in the companion, so a later call or onDestroyView can dismiss it.
            onBoardingDialog = permissionsDialog
            val sdkLogoResId = widgetConfiguration?.onBoardingConfiguration?.topImageResId

            // Fall back to the default icon only when no logo url is available
            val logoResId = sdkLogoResId ?: if (loadAppLogoUrl().isNullOrBlank()) {
                R.drawable.default_icon
            } else {
                null
            }

            if (logoResId != null) {
                val imageView = permissionsDialog.binding.wayFinderImage
                context?.let { ContextCompat.getDrawable(it, logoResId) }?.let {
                    showImageDialog(permissionsDialog, imageView, it)
                }
            } else {
                context?.let {
                    Glide
                        .with(it)
                        .load(loadAppLogoUrl())
                        .listener(PermissionsDialogLogoListener(this, permissionsDialog))
                        .submit()
                }
            }
        }
    }

    // endregion


    private var isViewReady = false

    private var ptrDialog: Dialog? = null

    private var fullScreenWebViewDialog: FullScreenWebViewDialog? = null

    private val pendingTasksHandler = PendingTasksHandler()

    private val contentUpdatingToastMessage by lazy { createContentUpdatingToast(this) }

    private var mapAnimationType: PTRMapAnimationType? = null


    /**
     * Forwarded to the map fragment. The call is dropped when there is none, before the factories
     * create it or after onDestroyView.
     */
    fun addAnnotation(ptrMapViewMarker: PTRMapViewMarker, level: Level) {
        mapFragment?.addAnnotation(ptrMapViewMarker, level)
    }

    fun addAnnotations(ptrMapViewMarkerList: ArrayList<PTRMapViewMarker>, level: Level) {
        mapFragment?.addAnnotations(ptrMapViewMarkerList, level)
    }

    /**
     * Tracking-mode listeners are also registered with trackingModeButton, which exists only after
     * configureWidget. A listener added before that is registered only with the advertiser.
     */
    fun addListener(listener: PTRListener) {
        if (listener is TrackingModeEventsListener) {
            trackingModeButton?.addListener(listener)
        }
        advertiser.addListener(listener)
    }

    /**
     * Every listener notification in this class passes through this wrapper.
     */
    internal fun advertise(op: (PTRListener) -> Unit) {
        advertiser.advertise { listener: PTRListener -> op(listener) }
    }

    internal fun advertiseSetRichModelAndShow(
        poiDetailsView: PoiDetailsView,
        poiDetailsModel: PoiDetailsModel,
        isFromNavigation: Boolean,
        origin: PTRPoiEventOrigin
    ) {
        // Skipped completely while no PoiDetailsEventsHandler is set. configureWidget creates one
        // only when POI details are enabled, and onDestroyView clears it.
        if (poiDetailEventsHandler != null) {
            advertise { listener ->
                setPoiModelAndShow(poiDetailsView, poiDetailsModel, isFromNavigation, origin, listener)
            }
        }
    }

    internal fun advertiseTrackingModeToastMessage(
        trackingMode: MapTrackingMode,
        previousMode: MapTrackingMode
    ) {
        // While a path session is shown, no tracking toast is displayed: any permanent one is
        // dismissed and forgotten.
        if (mapFragment?.currentPathSession != null) {
            val toastMessage: ToastMessageModel? = activeToastMessage
            if (toastMessage != null) {
                dismissToastMessage(toastMessage)
            }

            activeToastMessage = null

            return
        }

        // Without a context no toast can be built, and the method does nothing.
        val context = context
        if (context != null) {
            val title = context.ptrString(trackingMode.visibleNameResourceId)
            // The default transient toast: the mode's localized name, priority 50 and a duration
            // of pollIntervalMs (1000 ms).
            val newNoTrackingToastMessage = ToastMessageModel(
                "TOAST_MESSAGE_TYPE_TRACKING_MODE_NO_TRACKING",
                title,
                Companion.theme.foregroundColor.v600,
                duration = pollIntervalMs,
                priority = 50,
            )

            // Entering NO_TRACKING from NOT_AVAILABLE first clears the permanent toast. It then
            // stops unless the location's site is the site on screen; a missing location also
            // stops it. With no site on screen, it continues.
            if (trackingMode == MapTrackingMode.NO_TRACKING) {
                if (previousMode == MapTrackingMode.NOT_AVAILABLE) {
                    val models = this.activeToastMessage
                    if (models != null) {
                        dismissToastMessage(models)
                    }
                    activeToastMessage = null

                    val site = mapFragment?.site
                    if (site != null) {
                        val location = mapFragment?.locationWorker?.currentCalculatedLocation
                        if (location?.site != site) {
                            return
                        }
                    }
                }

                // When the blue dot is visible, or there is no valid location, the toast is
                // transient. It is shown only for an actual change into NO_TRACKING; NO_TRACKING
                // followed by NO_TRACKING shows nothing.
                if (!this.shouldNoTrackingShowAlways) {
                    Plog.v("No tracking mode toast message should not be shown always")

                    val oldNoTrackingModels: ToastMessageModel? =
                        this.activeToastMessage
                    if (oldNoTrackingModels != null) {
                        dismissToastMessage(oldNoTrackingModels!!)
                    }
                    this.activeToastMessage = null

                    // The earlier permanent toast, if any, has already been dismissed above.
                    if (previousMode != MapTrackingMode.NO_TRACKING) {
                        queueToastMessageModel(newNoTrackingToastMessage)
                    } else {
                        Plog.v("No tracking mode toast message is not shown again")
                    }

                    return
                }
                Plog.v("No tracking mode toast message is shown always")

                // A permanent toast that stays until the user acts on it
                newNoTrackingToastMessage.priority = 30
                // With a duration of 0, showToast posts no delayed dismiss, so the toast stays
                // until it is tapped or replaced.
                newNoTrackingToastMessage.duration = 0

                // Tapping the permanent toast dismisses it and clicks the tracking-mode button.
                newNoTrackingToastMessage.action = { dismissToastAndClick(newNoTrackingToastMessage) }

                // Recorded so that the next mode change or path session can dismiss it.
                activeToastMessage = newNoTrackingToastMessage
                queueToastMessageModel(newNoTrackingToastMessage)
                return
            }

            // Any mode other than NO_TRACKING replaces a permanent toast with the transient one.
            val trackingModeToastMessage: ToastMessageModel? =
                activeToastMessage
            if (trackingModeToastMessage != null) {
                dismissToastMessage(trackingModeToastMessage!!)
            }
            activeToastMessage = null

            queueToastMessageModel(newNoTrackingToastMessage)
        }
    }

    internal fun calculateRouteSummaryForPoi(
        poi: Poi
    ) {
        // Without a binding, only an error is logged; onComplete-style reporting does not exist
        // for this call.
        val mapWidgetBinding = mapWidgetBinding
        if (mapWidgetBinding == null) {
            Plog.e(
                ErrorCategory.InternalError, ErrorCause.MapViewBindingNull
            )
            return
        }

        // The POI details view enters its loading state before the request; onDirectionsPathReady
        // leaves it again.
        advertise { listener ->
            setPoiDetailsLoading(mapWidgetBinding, listener)
        }

        // Cleared so that a cancel from an earlier request does not drop this result.
        this.routeCancelled = false

        // compareAndSet lets only one calculation run at a time. A second call while one is in
        // progress shows the loading state but requests nothing. The path is delivered to
        // onDirectionsPathReady.
        if (isCalculatingNavigation.compareAndSet(false, true)) {
            Plog.v("Calculating route summary")
            mapFragment?.routeWorker?.resolveRouteAsync(
                this,
                poi
            ) { error: PTRBaseError?, path: Any? ->
                onDirectionsPathReady(
                    poi,
                    this,
                    mapWidgetBinding,
                    error,
                    path as Path?
                )
            }
        }
    }

    /**
     * Called from another thread, it posts cancelNavigationDeferred, which calls back into this
     * method on the UI thread.
     */
    internal fun cancelNavigation() {
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread {
                cancelNavigationDeferred(this)
            }
        } else {
            // endNavigation runs first. navigationCancelled is then set, so an onPathSessionResult
            // or applyNavigationSession still on its way does not start the session.
            endNavigation()
            this.navigationCancelled = true
        }
    }

    /**
     * Called from another thread, it calls itself again on the UI thread.
     */
    internal fun cancelRouteCalculation() {
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread { cancelRouteCalculation() }
            return
        }
        // Cancels the route worker and clears both navigation flags. routeCancelled makes
        // onRouteSummaryPathReady drop a path that still arrives.
        mapFragment?.routeWorker?.cancel()
        this.isNavigating = false
        this.isCalculatingNavigation.set(false)
        this.routeCancelled = true
    }

    /**
     * Dismissal is only a notification, sent on the UI thread to ToastMessageEventsListener
     * instances; the card itself is not touched here.
     */
    fun dismissToastMessage(toastMessageModel: ToastMessageModel) {
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread { dismissToastMessage(toastMessageModel) }
            return
        }
        advertise { listener -> notifyToastMessageDismissed(toastMessageModel, listener) }
    }

    /**
     * Called from another thread, it calls itself again on the UI thread.
     */
    internal fun endNavigation() {
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread { endNavigation() }
        } else {
            mapFragment?.routeWorker?.cancel()

            mapWidgetBinding?.pathFindingView?.hide()

            // willDismissPathfinding and handlePathFindingStopped are sent only when a navigation
            // was actually running. Both flags are cleared afterwards in every case.
            if (this.isNavigating) {
                advertise(::notifyPathfindingDismissed)
            }

            this.isNavigating = false
            this.isCalculatingNavigation.set(false)
        }
    }

    internal fun focusMapOnPoi(
        poiDetailsModel: PoiDetailsModel,
        zoomToDefault: Boolean = false,
        onComplete: ((PTRBaseError?) -> Unit)? = null
    ) {
        // Moves the camera to a POI, showing its level first when needed.
        val mapWidgetBinding = mapWidgetBinding
        if (mapWidgetBinding == null) {
            Plog.e(
                ErrorCategory.InternalError, ErrorCause.MapViewBindingNull
            )
            // The MapViewBindingNull error reaches onComplete from executorService, not from the
            // caller's thread.
            executorService.submit {
                reportMapViewBindingNull(onComplete)
            }
            return
        }

        val poiLevel = poiDetailsModel.poi.location.level
        // A POI without a level returns without calling onComplete.
        if (poiLevel == null) return

        // If the POI's level is the one selected in the level selector, the camera animates
        // straight to the POI. Otherwise the level is shown first without zoom, and the animation
        // runs from afterRefreshListener once the level is on screen.
        if (poiLevel == mapWidgetBinding.levelSelectorView.selectedLevelModel?.level) {
            mapFragment?.animateMapViewToPoi(
                poiDetailsModel.poi,
                zoomToDefault,
                onComplete ?: {}
            )
        } else {
            mapFragment?.show(
                poiLevel,
                false,
                afterRefreshListener = { levelName: String ->
                    Plog.v("Level $levelName is shown; focusing on the POI")
                    mapFragment?.animateMapViewToPoi(poiDetailsModel.poi, zoomToDefault, onComplete ?: {})
                }
            )
        }
    }

    internal fun focusMapOnPoiWithTiltedMap(
        poi: Poi,
        onComplete: ((PTRBaseError?) -> Unit)?
    ) {
        // Reports a map scroll to the tracking-mode worker before the camera moves.
        mapFragment?.trackingModeWorker?.broadcastMapScroll()

        val poiLevel = poi.location.level
        // A missing level, building or building zoom each logs its own ErrorCause and delivers it
        // to onComplete from executorService.
        if (poiLevel == null) {
            Plog.e(
                ErrorCategory.ConfigurationErrors,
                ErrorCause.NoLevelForLocation
            )
            executorService.submit {
                invokeNoLevelError(onComplete)
            }
            return
        }

        val poiBuilding = poi.location.building
        if (poiBuilding == null) {
            Plog.e(
                ErrorCategory.ConfigurationErrors,
                ErrorCause.NoBuildingForLocation
            )
            executorService.submit {
                notifyNoBuilding(onComplete)
            }
            return
        }

        // The building's zoom is used for the focus.
        val zoomLevel = mapFragment?.siteBuildingGeometryManager?.zoomForBuilding(poiBuilding)
        if (zoomLevel != null) {
            // On another level, the level change is announced and the level bounds are focused
            // without animation; onPoiFocusResult then applies the tilt and the zoom. On the
            // current level, the focus happens directly, with the tilt from
            // quickAccessTiltAngleInDegrees or 45 degrees.
            if (poiLevel != mapFragment?.mapDataWorker?.getCurrentLevel()) {
                mapFragment?.mapEventsWorker?.notifyLevelChanged(poiLevel, false)

                // The tilt is applied by the focus that follows in onPoiFocusResult.
                mapFragment?.mapDataWorker?.focusOnLevelBounds(
                    poiLevel,
                    shouldZoomSite = true,
                    animationType = PTRMapAnimationType.none
                ) { error ->
                    onPoiFocusResult(this, poi, zoomLevel, onComplete, error)
                }
            } else {
                mapFragment?.focus(
                    poi.location.lat,
                    poi.location.lon,
                    tilt = getUserInterfaceConfiguration()?.quickAccessTiltAngleInDegrees?.toDouble() ?: 45.0,
                    zoom = zoomLevel,
                    animated = false,
                    onFocusFinshed = { error ->
                        submitErrorCallback(
                            this,
                            onComplete,
                            error
                        )
                    }
                )
            }
        } else {
            Plog.e(
                ErrorCategory.ConfigurationErrors,
                ErrorCause.NoBuildingZoomLevel,
                args = *arrayOf<Any>(poiBuilding.internalIdentifier)
            )
            executorService.submit {
                reportNoBuildingZoomLevel(onComplete)
            }
        }
    }

    fun focusOnCoordinate(
        siteInternalIdentifier: Int,
        buildingInternalIdentifier: Int,
        levelIndex: Int,
        latitude: Double,
        longitude: Double,
        animationType: PTRMapAnimationType,
        onComplete: (String?) -> Unit
    ) {
        // nextStep shows only the site; it becomes the retry offered when the level lookup fails.
        val nextStep = { showSite(siteInternalIdentifier, animationType, onComplete) }
        // The lookup result goes to the onLevelLoaded property lambda. That lambda shows the level
        // with nextStep as its retry and then zooms to latitude/longitude through onLevelZoomed.
        ptrMapWidgetDataManager.findLevelByInternalIds(
            siteInternalIdentifier,
            buildingInternalIdentifier,
            levelIndex
        ) { level, building, site, loadError ->
            onLevelLoaded(this, loadError, level, building, site, onComplete.asErrorCallback(), animationType, nextStep, latitude, longitude)
        }
    }

    /**
     * Backing field for the binding: set in onCreateView and set to null in onDestroyView, so no
     * views are held after the view is destroyed.
     */
    private var _mapWidgetBinding: FragmentMapWidgetBinding? = null

    private var callback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When restored from saved state, the fragment removes itself if Bluetooth or location
        // permission is now missing. A missing SDK or manager counts as granted, because the tests
        // are `!= false`.
        if (savedInstanceState != null) {
            if (pointr?.permissionManager?.hasBluetoothPermission != false &&
                pointr?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse != false
            ) {
                // Permissions are granted, keep the fragment
            } else {
                // Remove the fragment when a permission is missing
                activity?.supportFragmentManager
                    ?.beginTransaction()
                    ?.remove(this)
                    ?.commit()
            }
        }
        // The configuration stored in the bundle replaces any widgetConfiguration set by a
        // factory; without a bundle, defaultConfiguration is used.
        widgetConfiguration = arguments?.getParcelable<PTRMapWidgetConfiguration>("CONFIG_BUNDLE_KEY")
            ?: PTRMapWidgetConfiguration.defaultConfiguration()
        // Order of preference for the on-boarding flag: the widget configuration, then the UI
        // configuration, then true. Example: on-boarding enabled, flag not stored and splash
        // disabled lead to processPendingTasks now. With the splash enabled, hideSplashScreen does
        // it later. With on-boarding done or disabled, the queued secondary work runs at once.
        val onboardingEnabled = widgetConfiguration?.isOnboardingEnabled
            ?: getUserInterfaceConfiguration()?.isOnboardingEnabled
            ?: true
        if (onboardingEnabled) {
            val isOnboardingComplete = pointr?.keyValueStore
                ?.getCommonBoolean("POINTR_ON_BOARDING_STATE")
                ?: false
            if (!isOnboardingComplete) {
                val splashScreenEnabled = widgetConfiguration?.isSplashScreenEnabled
                    ?: getUserInterfaceConfiguration()?.isSplashScreenEnabled
                    ?: false
                if (!splashScreenEnabled) {
                    Plog.v("Splash screen is disabled")
                    processPendingTasks()
                }
            } else {
                secondaryPendingTasks.runPendingOperations()
            }
        } else {
            secondaryPendingTasks.runPendingOperations()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _mapWidgetBinding = FragmentMapWidgetBinding.inflate(inflater, container)
        // `!!` holds because the binding was assigned on the line above.
        return mapWidgetBinding!!.root
    }

    override fun onDestroyView() {
        Plog.v("--> PTRMapWidget destroy view")
        // The dialogs kept in the companion are dismissed and set to null, so they stop
        // referencing this fragment's context once the view is gone.
        welcomeDialog?.dismiss()
        onBoardingDialog?.dismiss()
        rateExperienceDialog?.dismiss()
        welcomeDialog = null
        onBoardingDialog = null
        rateExperienceDialog = null
        // The scheduled toast hide, the deferred tasks and the queued UI jobs are cancelled while
        // the binding still exists, because they touch the views.
        scheduledTask?.cancel(true)
        deferredTasks.cancelOperations()
        uiExecutor.cancelJobs()
        (pointr?.analyticsManager as? SearchEventsListener)?.let { removeListener(it) }
        dialog?.dismiss()
        webViewDialog?.dismiss()
        // Each of these events handlers is set back to null, so it is rebuilt or reassigned for
        // the next view.
        setTrackingModeEventsHandler(null)
        setRouteSummaryEventsHandler(null)
        setPoiDetailEventsHandler(null)
        setPathFindingEventsHandler(null)
        setPathUpdatesEventsHandler(null)
        setExitButtonEventsHandler(null)
        setInfoButtonEventsHandler(null)
        setLevelSelectorEventsHandler(null)
        setSearchEventsHandler(null)
        setLocationUpdatesEventsHandler(null)
        setMapEventsHandler(null)
        // The location worker is detached from the position manager before mapFragment is set to
        // null, while it can still be reached.
        mapFragment?.locationWorker?.let { pointr?.positionManager?.removeListener(it) }
        searchFragment = null
        mapFragment = null
        widgetConfiguration = null
        // The binding is set to null last, just before super.
        _mapWidgetBinding = null

        super.onDestroyView()
    }

    override fun onDestroy() {
        // The wayfinding listener added by startPathSession is removed here.
        pointr?.permissionManager?.removeListener(locationServicesStateListenerForWayfinding)
        // Both executors are shut down here rather than in onDestroyView. Work submitted after the
        // view is gone but before onDestroy can still be accepted.
        executorService.shutdown()
        backgroundExecutor.shutdown()
        super.onDestroy()
    }

    internal fun onPoiClicked(
        poi: Poi,
        zoomToDefault: Boolean,
        isFromNavigation: Boolean,
        animationType: PTRMapAnimationType,
        onComplete: ((PTRBaseError?) -> Unit)?,
        origin: PTRPoiEventOrigin,
        isUserEvent: Boolean
    ) {
        // A POI click during navigation, or while one is being calculated, is refused with
        // ActivePathSession, delivered from executorService.
        if (isNavigating || isCalculatingNavigation.get()) {
            executorService.submit { reportActivePathSessionError(onComplete) }
            Plog.e(ErrorCategory.WayFindingFailure, ErrorCause.ActivePathSession)
            return
        }

        // The search history is cleared unless the click came from navigation, and the
        // path-finding view is hidden.
        if (!isFromNavigation) searchFragment?.clearSearchLayoutStack()
        mapWidgetBinding?.pathFindingView?.hide()

        // A route summary with a non-zero peek height is dismissed through the route summary
        // handler. Without a binding, the click fails with MapViewBindingNull.
        mapWidgetBinding?.let { binding ->
            if (binding.routeSummaryView.bottomSheet.behavior.peekHeight != 0)
                routeSummaryEventsHandler?.onRouteSummaryViewAction(
                    RouteSummaryViewAction.DISMISS, binding.routeSummaryView
                )
        } ?: run {
            // `return` here leaves onPoiClicked itself, because the lambda passed to run is
            // inline.
            executorService.submit { reportMapViewBindingNullOnPoiClick(onComplete) }
            Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
            return
        }

        // The details view always receives MapClick as its origin. The origin argument is used
        // only for the analytics event, and only for user events. Missing details fail with
        // CouldntFetchPoiDetails.
        mapFragment?.mapDataWorker?.getPoiDetails(poi)?.let {
            showPoiDetailsView(it, isFromNavigation, PTRPoiEventOrigin.MapClick)
            // The camera focus runs on the UI thread and reports its result to onComplete.
            uiExecutor.runOnUiThread { focusOnPoiByAnimation(animationType, this, it, onComplete, zoomToDefault) }
            if (isUserEvent) {
                Pointr.getPointr()?.analyticsManager?.addPoiInteractionEvent(
                    it.poi, PTRPoiInteractionEventAction.Selected, origin
                )
            }
        } ?: run {
            executorService.submit { reportCouldntFetchPoi(onComplete) }
            Plog.e(ErrorCategory.InternalError, ErrorCause.CouldntFetchPoiDetails, args = *arrayOf(poi.identifier))
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Listeners hear that loading has started before any view is set up.
        advertise { notifyDidStartLoading(it) }
        super.onViewCreated(view, savedInstanceState)
        // Insets are arranged before the theme colors and the splash are applied.
        arrangeEdgeToEdgeInsets()
        mapWidgetBinding?.let {
            it.onboardingLoadingScreen.setBackgroundColor(theme.themeColor.baseColor)
            it.loadingProgress.indeterminateTintList = ColorStateList.valueOf(theme.themeColor.v0)
            it.loadingText.setTextColor(theme.themeColor.v0)
            it.loadingText.text = context?.ptrString(R.string.loading)
        }

        // Order of preference for the splash flag: the widget configuration, then the UI
        // configuration, then false.
        val splashScreenEnabled = widgetConfiguration?.isSplashScreenEnabled
            ?: getUserInterfaceConfiguration()?.isSplashScreenEnabled
            ?: false
        if (splashScreenEnabled) {
            Plog.v("Splash screen is enabled. showing splash screen")
            mapWidgetBinding?.widgetSplashContainer?.visibility = View.VISIBLE
            // With the splash enabled, the logo URL is preloaded and the overlay is themed. The
            // splash logo is topImageResId or the logo URL when on-boarding is enabled; otherwise
            // it is the logo URL.
            Glide.with(requireContext())
                .load(loadAppLogoUrl())
                .preload()

            mapWidgetBinding?.splashOverlay?.let {
                it.clientName.text = context?.ptrString(
                    R.string.express_maps_for_x,
                    widgetConfiguration?.onBoardingConfiguration?.appTitle ?: "Pointr"
                )
                Glide.with(requireContext())
                    .load(
                        widgetConfiguration?.isOnboardingEnabled?.takeIf { enabled -> enabled }?.let {
                            widgetConfiguration?.onBoardingConfiguration?.topImageResId ?: loadAppLogoUrl()
                        } ?: run {
                            loadAppLogoUrl()
                        }
                    )
                    .into(it.clientLogo)

                it.rootLayout.setBackgroundColor(theme.themeColor.baseColor)
                it.clientName.setTextColor(theme.foregroundColor.v0)
                it.progressBar.indeterminateTintList =
                    ColorStateList.valueOf(theme.foregroundColor.v0)
                it.loadingText.setTextColor(theme.foregroundColor.v0)
                it.versionText.setTextColor(theme.backgroundColor.v1000)
                it.versionText.text = context?.ptrString(
                    R.string.pointr_versioning,
                    SimpleDateFormat("yyyy", Locale.getDefault()).format(Date()),
                    "8.17.0"
                )

                // The splash stays for 2000 ms. hideSplashScreen then hides it and starts the
                // on-boarding step.
                Handler(Looper.getMainLooper()).postDelayed({
                    hideSplashScreen(this)
                }, 2000)
            }
        } else {
            Plog.v("Splash screen is disabled. hiding splash screen")
            mapWidgetBinding?.widgetSplashContainer?.visibility = View.GONE
        }

        // Themes the exit, toast and info views. The info button starts hidden, and
        // configureInfoButton decides later whether it is shown.
        mapWidgetBinding?.let { binding ->
            binding.exitButton.text = context?.ptrString(R.string.Exit)
            binding.exitButton.backgroundTintList = ColorStateList.valueOf(theme.foregroundColor.v500)
            binding.exitButton.setTextColor(theme.foregroundColor.v100)
            binding.toastMessageCard.setCardBackgroundColor(theme.backgroundColor.v1000)
            binding.toastMessageText.setTextColor(theme.foregroundColor.v600)
            binding.infoButton.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
            binding.infoButton.imageTintList = ColorStateList.valueOf(theme.foregroundColor.v500)
            binding.infoButton.setViewVisible(false)
        }

        // A map fragment created by a factory is placed in mapFragmentHolder with replace, so a
        // recreated view does not stack a second copy.
        mapFragment?.let {
            childFragmentManager.beginTransaction().replace(R.id.mapFragmentHolder, it).commit()
        }

        // After setupMapWidget, the analytics manager is subscribed to search events when it
        // implements SearchEventsListener; onDestroyView removes it again.
        setupMapWidget()
        (pointr?.analyticsManager as? SearchEventsListener)?.let { addListener(it) }
        // ADJUST_PAN pans the window when the keyboard opens, instead of resizing the map layout.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )

        // The path-finding view starts hidden, without animation.
        mapWidgetBinding?.pathFindingView?.dismissInstant()
    }

    fun performDeepLinkAction(deepLinkAction: PTRDeepLinkAction,
                              animationType: PTRMapAnimationType,
                              onComplete: (String?) -> Unit) {

        // Stored before dispatch so that onCarActionRequested can see a pending car deep link.
        this.deepLinkAction = deepLinkAction;

        // Each type is cast to its action class with `as`; an object that does not match its
        // declared type throws ClassCastException.
        when (deepLinkAction.type) {
            PTRDeepLinkActionType.site -> {
                val site = (deepLinkAction as PTRDeepLinkSiteAction).site
                showSite(site.siteInternalIdentifier, animationType, onComplete)
            }
            PTRDeepLinkActionType.building -> {
                val building: PTRDeepLinkBuildingLocation = (deepLinkAction as PTRDeepLinkBuildingAction).building;
                showBuilding(building.siteInternalIdentifier,
                    building.buildingInternalIdentifier, animationType, onComplete)
            }
            PTRDeepLinkActionType.level -> {
                val level: PTRDeepLinkLevelLocation = (deepLinkAction as PTRDeepLinkLevelAction).level;
                showLevel(level.siteInternalIdentifier, level.buildingInternalIdentifier,
                    level.levelIndex, animationType, onComplete = onComplete)
            }
            PTRDeepLinkActionType.poi -> {
                val poi = (deepLinkAction as PTRDeepLinkPoiAction).poi;
                showPoiDetails(poi.siteInternalIdentifier, poi.poiInternalIdentifier,
                    animationType, onComplete, PTRPoiEventOrigin.Integration)
            }
            PTRDeepLinkActionType.coordinate -> {
                val latLng =(deepLinkAction as PTRDeepLinkCoordinateAction).coordinate
                focusOnCoordinate(latLng.siteInternalIdentifier, latLng.buildingInternalIdentifier,
                    latLng.levelIndex, latLng.latitude, latLng.longitude ,animationType, onComplete)
            }
            PTRDeepLinkActionType.category -> {
                val categoryAction: PTRDeepLinkCategoryAction = (deepLinkAction as PTRDeepLinkCategoryAction);
                showPoiCategory(categoryAction.site.siteInternalIdentifier,
                    animationType, categoryAction.categoryName, onComplete)
            }
            PTRDeepLinkActionType.pathfinding -> {
                val destinationLocation: PTRDeepLinkLocation = (deepLinkAction as PTRDeepLinkPathfindingAction).destinationLocation;
                // Only a POI destination starts path finding, through the internal-id overload. A
                // coordinate destination goes to the else branch, whose showSite call uses its
                // default empty callback, so onComplete is not called from that branch.
                if(destinationLocation.type == PTRDeepLinkLocationType.poi) {
                    (destinationLocation as PTRDeepLinkPoiLocation).let { location ->
                        showPathFinding(location.siteInternalIdentifier, location.poiInternalIdentifier,
                            animationType, onComplete
                        )
                    }
                } else {
                    // Pathfinding to a coordinate is not supported; only the site is shown.
                    Plog.w("Pathfinding to coordinates are not supported in this version.")
                    (destinationLocation as PTRDeepLinkCoordinateLocation).let { location ->
                        showSite(location.siteInternalIdentifier);
                    }
                }
            }
            PTRDeepLinkActionType.staticPath -> {
                // Static pathfinding is not supported; only the site of the source location is shown.
                Plog.w("Static pathfinding is not supported in this version.")
                val action: PTRDeepLinkStaticPathAction = (deepLinkAction as PTRDeepLinkStaticPathAction);
                val locationToShow: PTRDeepLinkLocation = action.sourceLocation;
                val siteInternalIdentifier: Int;
                // The site comes from the source location. As in the coordinate branch, onComplete
                // is not passed on.
                if (locationToShow.type == PTRDeepLinkLocationType.poi) {
                    siteInternalIdentifier = (locationToShow as PTRDeepLinkPoiLocation).siteInternalIdentifier;
                } else {
                    siteInternalIdentifier = (locationToShow as PTRDeepLinkCoordinateLocation).siteInternalIdentifier;
                }
                showSite(siteInternalIdentifier);
            }
            // deepLinkLocation prefers the saved car's location over the link's own. car goes to
            // showMyCarDetails without the prompt.
            PTRDeepLinkActionType.car -> {
                val carDetails = deepLinkLocation(deepLinkAction);
                showMyCarDetails(carDetails.first, carDetails.second,
                    carDetails.third, animationType,  false, onComplete);
            }
            // mcar goes to showMarkMyCarDetails and asks for the mark-my-car prompt.
            PTRDeepLinkActionType.mcar -> {
                val carDetails = deepLinkLocation(deepLinkAction);
                showMarkMyCarDetails(carDetails.first, carDetails.second,
                    carDetails.third, animationType, shouldShowDialog = true, onComplete = onComplete)
            }
        }
    }

    /**
     * Adds any ToastMessage model into the queue
     *
     * @param toastMessageModel typed full toast model to display
     */
    fun queueToastMessageModel(toastMessageModel: ToastMessageModel) {
        // Queuing is only a notification: ToastMessageEventsListener instances receive
        // onToastMessage and decide what to display.
        advertise { it.notifyToastMessage(toastMessageModel) }
    }

    fun removeAllAnnotations() {
        mapFragment?.removeAllAnnotations()
    }

    fun removeAnnotation(ptrMapViewMarker: PTRMapViewMarker) {
        mapFragment?.removeAnnotation(ptrMapViewMarker)
    }

    /**
     * Removes the passed event listeners from event subscribers
     *
     * @param listener event listener to remove
     */
    fun removeListener(listener: PTRListener) {
        if (listener is TrackingModeEventsListener) {
            mapTrackingModeButton?.removeListener(listener)
        }
        advertiser.removeListener(listener)
    }

    internal fun selectMyCar(onComplete: () -> Unit) {
        Plog.v("waiting onboarding to edit saved location")
        // handleSavedLocationEditing goes through secondaryPendingTasks, behind the permission and
        // on-boarding outcome.
        secondaryPendingTasks.handle { handleSavedLocationEditing(onComplete) }
    }

    /**
     * Shows the given level on the map widget.
     * @param siteExternalIdentifier a [String] instance for the site external identifier.
     * @param buildingExternalIdentifier a [String] instance for the building external identifier.
     * @param levelIndex the index of the level to show.
     * @param shouldZoomToLevel a `flag` for the showing the level with zooming.
     */
    @Deprecated(
        message = "This method is going to be removed at version 9. `show` method is going to replace the functionality.",
        replaceWith = ReplaceWith(expression = "show(siteExternalIdentifier, buildingExternalIdentifier, levelIndex, shouldZoomToLevel)")
    )

    /**
     * The same as setComponentContainerBottomMargin without animation.
     */
    fun setBottomMargin(bottomMargin: Int) {
        setComponentContainerBottomMargin(bottomMargin)
    }

    fun setComponentContainerBottomMargin(
        marginBottom: Int,
        animated: Boolean = false,
        duration: Long = 0,
        onComplete: (() -> Unit)? = null
    ) {
        // Applies to bottomViewsContainer. Before the view exists, nothing happens and onComplete
        // is not called.
        mapWidgetBinding?.bottomViewsContainer?.let {
            setBottomMargin(it, marginBottom, animated, duration, onComplete)
        }
    }

    fun setExitButtonEventsHandler(handler: ExitButtonEventsHandler?) {
        exitButtonEventsHandler = handler
    }

    fun setInfoButtonEventsHandler(listener: InfoButtonEventsListener?) {
        infoButtonEventsHandler = listener
    }

    internal fun setLevelSelectorEventsHandler(handler: LevelSelectorEventsHandler?) {
        levelSelectorEventsHandler = handler
    }

    internal fun setLoading(isLoading: Boolean) {
        // The binding is captured at call time, and the update runs with it on the UI thread.
        mapWidgetBinding?.let { binding ->
            uiExecutor.runOnUiThread {
                updateLoadingState(this@PTRMapWidgetFragment, binding, isLoading)
            }
        }
    }

    fun setLocationUpdatesEventsHandler(handler: LocationUpdatesEventsHandler?) {
        locationUpdatesEventsHandler = handler
    }

    fun setMapEventsHandler(handler: MapEventsHandler?) {
        mapEventsHandler = handler
    }

    /**
     * Assigns a map widget listener
     * @param handler to be notified of key Map Widget Events
     */
    fun setMapWidgetEventsHandler(handler: MapWidgetEventsHandler?) {
        // Replaces the default handler created in init.
        mapWidgetEventsHandler = handler
    }

    fun setMarkMyCarButtonEventsHandler(listener: MarkMyCarButtonEventsListener?) {
        markMyCarButtonEventsHandler = listener
    }

    fun setMarkMyCarEventsHandler(handler: MarkMyCarDetailsEventsHandler?) {
        markMyCarEventsHandler = handler
    }

    fun setPathFindingEventsHandler(handler: PathFindingEventsHandler?) {
        pathFindingEventsHandler = handler
    }

    fun setPathUpdatesEventsHandler(handler: PathUpdatesEventHandler?) {
        pathUpdatesEventsHandler = handler
    }

    internal fun setPoiDetailEventsHandler(handler: PoiDetailsEventsHandler?) {
        poiDetailEventsHandler = handler
    }

    fun setPointrBrandRelativeBottomMargin(
        marginBottom: Int,
        animated: Boolean,
        duration: Long,
        onComplete: (() -> Unit)?
    ) {
        mapWidgetBinding?.brandView?.let { setBottomMargin(it, marginBottom, animated, duration, onComplete) }
    }

    internal fun setRouteSummaryEventsHandler(handler: RouteSummaryEventsHandler?) {
        routeSummaryEventsHandler = handler
    }

    internal fun setSearchEventsHandler(handler: SearchEventsHandler?) {
        searchEventsHandler = handler
    }

    internal fun setToastMessageEventsHandler(handler: ToastMessageEventsHandler?) {
        toastMessageEventsHandler = handler
    }

    /**
     * Assigns a listener for tracking mode events
     * @param handler to be notified of tracking mode events
     */
    fun setTrackingModeEventsHandler(handler: TrackingModeEventsHandler?) {
        trackingModeEventsHandler = handler
    }

    /**
     * Prepare and show the map widget at the provided container ID
     * @param fragmentManager where to show the map widget
     * @param container the id of the view to place the map widget in
     */
    fun show(fragmentManager: FragmentManager, container: Int): PTRMapWidgetFragment {
        // Without an SDK instance, nothing is committed and this fragment is returned unchanged.
        // The OFF state only logs and continues.
        if (pointr == null) {
            Plog.w(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart)
            return (this)
        }
        if (pointr?.state == Pointr.State.OFF) {
            Plog.w(ErrorCategory.PointrFailure, ErrorCause.PointrNotRunning)
        }
        // A destroyed FragmentManager throws on new transactions, so the method returns early.
        if (fragmentManager.isDestroyed) {
            Plog.e("Fragment Manager is destroyed")
            return this
        }
        // Removes the progress placeholder that the container factory put in place.
        val progressFragment =
            fragmentManager.findFragmentByTag("PTR_Progress_Fragment_Tag")
        if (progressFragment != null) {
            fragmentManager.beginTransaction().remove(progressFragment).commitAllowingStateLoss()
        }
        // Any earlier widget under the same tag is removed before the container is replaced, so
        // two widgets never share the tag.
        val widgetFragment = fragmentManager.findFragmentByTag("NewMapWidgetFragment_tag")
        if (widgetFragment != null) {
            fragmentManager.beginTransaction().remove(widgetFragment).commitAllowingStateLoss()
        }
        // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, at the
        // cost of the transaction possibly not being restored.
        fragmentManager.beginTransaction()
            .replace(container, this, "NewMapWidgetFragment_tag")
            .commitAllowingStateLoss()
        return this
    }

    /**
     * Show the given building
     * @param building the building to show
     * @param animationType the animation used to show the building
     */
    fun showBuilding(
        building: Building,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: (String?) -> Unit = {}
    ) {
        // showTheBuilding repeats this call with the same arguments; it becomes the retry of any
        // error dialog.
        fun showTheBuilding() {
            showBuilding(building, animationType, onComplete)
        }
        // Recorded for hideWidgetComponents and updateLoadingOverlay.
        this.animationType = animationType
        // Listeners hear that loading started before showBuildingWithRetry records the target and
        // queues runShowBuilding.
        advertise { it.dispatchLoadingStart() }
        showBuildingWithRetry(building, animationType, ::showTheBuilding, onComplete.asErrorCallback())
    }

    internal fun showDataLoadMessages(ptrDataLoadState: PtrDataLoadState) {
        // The data-load toast update goes through pendingTasks, so it runs after configureWidget.
        pendingTasks.handle { updateDataLoadToast(ptrDataLoadState, this@PTRMapWidgetFragment) }
    }

    /**
     * Shows the "Determining location" dialog
     */
    internal fun showDeterminingLocationDialog() {
        // The dialog is built and shown on the UI thread.
        uiExecutor.runOnUiThread { showLowHeadingAccuracyDialog(this@PTRMapWidgetFragment) }
    }


    /**
     * Shows an error dialog for the given error
     */
    internal fun showErrorDialog(error: PTRError, primaryButton: PTRDialog.PtrDialogButtonModel?, secondaryButton: PTRDialog.PtrDialogButtonModel?) {
        // Built on the UI thread. The UI error's own dialog model is used when the error carries
        // one.
        uiExecutor.runOnUiThread { showErrorDialog(this@PTRMapWidgetFragment, error, primaryButton, secondaryButton) }
    }

    /**
     * Show the given level
     * @param level the level to show
     * @param animationType the animation used to show the level
     * @param shouldZoomToLevel zoom to level
     */
    fun showLevel(
        level: Level,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldZoomToLevel: Boolean = true,
        onComplete: (String?) -> Unit = {}
    ) {
        // showTheLevel repeats this call with the same arguments and is the retry of any error
        // dialog.
        fun showTheLevel() {
            showLevel(level, animationType, shouldZoomToLevel, onComplete)
        }
        this.animationType = animationType
        // Listeners hear that loading started before showLevelWithRetry records the target and
        // queues runShowLevel.
        advertise { it.dispatchRouteLoadingStart() }
        showLevelWithRetry(level, animationType, shouldZoomToLevel, ::showTheLevel, onComplete.asErrorCallback())
    }

    fun showMarkCarConfirmDeleteDialog() {
        // Without a context, no dialog is built. Remove erases the saved car; keep only refreshes
        // the sheet.
        context?.let {
            val model = PTRDialog.PtrDialogModel(
                iconDrawableResId = R.drawable.ic_parking_overlay,
                bigTextString = it.ptrString(R.string.arrived_to_car_title),
                smallTextString = it.ptrString(R.string.arrived_to_car_text),
                primaryButton = PTRDialog.PtrDialogButtonModel(
                    buttonText = it.ptrString(R.string.remove_str),
                    clickListener = DialogInterface.OnClickListener { dialog, which ->
                        eraseMarkHereData(this, dialog, which)
                    }),
                secondaryButton = PTRDialog.PtrDialogButtonModel(
                    buttonText = it.ptrString(R.string.keep_location_str),
                    clickListener = DialogInterface.OnClickListener { dialog, which ->
                        onMarkMyCarConfirm(this, dialog, which)
                    })
            )
            // Replaces whatever dialog the widget had open.
            dialog?.dismiss()
            dialog = PTRDialog(requireContext(), model).also { it.setCancelable(true) }
            // Shown only while the activity is at least RESUMED. Otherwise it is stored but never
            // shown.
            activity?.lifecycle?.currentState?.let { state ->
                if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                    dialog?.show()
                }
            }
        }
    }

    fun showMarkMyCarDetails(
        siteInternalIdentifier: Int,
        buildingInternalIdentifier: Int? = null,
        levelIndex: Int? = null,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldShowDialog: Boolean,
        onComplete: ((String?) -> Unit)? = null
    ) {

        // State shared by the prompt, the show callback and the pending action:
        // shouldShowDialogRef becomes true when the user dismisses the prompt, and result receives
        // the show error. markMyCarWhenReady checks both before selecting the car.
        val shouldShowDialogRef = Ref.BooleanRef()
        pendingTasks.handle { maybeShowMarkMyCar(shouldShowDialog, this, shouldShowDialogRef) }
        // Filled in by the show callback with its error (null on success), then read when the
        // pending action completes.
        val result = Ref.ObjectRef<String?>()
        // onWidgetShowResult stores the error in result; on an error it also clears pendingAction
        // and reports the message.
        val onShowResult: (String?) -> Unit = { error ->
            onWidgetShowResult(result, this, onComplete, error)
        }

        // Runs at the end of setUpMapWidgetComponents, unless a failed show has cleared it first.
        pendingAction = {
            markMyCarWhenReady(this, onComplete, result, shouldShowDialogRef)
        }

        // Show level, building or site
        when {
            // A level needs both a building id and a level index; a building id alone shows the
            // building; otherwise the site is shown. Example: building 12 with levelIndex null
            // leads to showBuilding.
            levelIndex != null && buildingInternalIdentifier != null -> {
                Plog.v("Showing level $levelIndex of building $buildingInternalIdentifier")
                showLevel(
                    siteInternalIdentifier,
                    buildingInternalIdentifier,
                    levelIndex,
                    animationType,
                    true,
                    onShowResult
                )
            }
            buildingInternalIdentifier != null -> {
                Plog.v("Showing building $buildingInternalIdentifier")
                showBuilding(
                    siteInternalIdentifier,
                    buildingInternalIdentifier,
                    animationType,
                    onShowResult
                )
            }
            else -> {
                Plog.v("Showing site $siteInternalIdentifier")
                showSite(siteInternalIdentifier, animationType, onShowResult)
            }
        }

    }

    fun showMarkMyCarDialog(
        action: (() -> Unit)? = null,
        dismissAction: (() -> Unit)? = null
    ) {
        // Marks the map ready before the parking dialog is queued on pendingTasks.
        mapReady = true
        // showParkingDialog runs the mark-my-car queue when the dialog is dismissed.
        pendingTasks.handle {
            showParkingDialog(this, action, dismissAction)
        }
    }

    fun showMyCarDetails(
        siteInternalIdentifier: Int,
        buildingInternalIdentifier: Int? = null,
        levelIndex: Int? = null,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldShowDialog: Boolean,
        onComplete: ((String?) -> Unit)? = null
    ) {

        // Same shape as showMarkMyCarDetails, with showMarkMyCarPrompt as the prompt and
        // selectMyCarIfEnabled as the pending action.
        val shouldShowDialogRef = Ref.BooleanRef()
        pendingTasks.handle { showMarkMyCarPrompt(shouldShowDialog, this, shouldShowDialogRef) }
        val result = Ref.ObjectRef<String>()
        val onWidgetShowResult: (String?) -> Unit = { error ->
            onWidgetInitResult(result, this, onComplete, error)
        }

        // selectMyCarIfEnabled stops on a disabled feature, a show error or a dismissed prompt,
        // and otherwise selects the car.
        pendingAction = {
            selectMyCarIfEnabled(this, onComplete, result, shouldShowDialogRef)
        }

        // Show level, building or site
        when {
            levelIndex != null && buildingInternalIdentifier != null -> {
                Plog.v("Showing level $levelIndex of building $buildingInternalIdentifier")
                showLevel(
                    siteInternalIdentifier,
                    buildingInternalIdentifier,
                    levelIndex,
                    animationType,
                    true,
                    onWidgetShowResult
                )
            }
            buildingInternalIdentifier != null -> {
                Plog.v("Showing building $buildingInternalIdentifier")
                showBuilding(
                    siteInternalIdentifier,
                    buildingInternalIdentifier,
                    animationType,
                    onWidgetShowResult
                )
            }
            else -> {
                Plog.v("Showing site $siteInternalIdentifier")
                showSite(siteInternalIdentifier, animationType, onWidgetShowResult)
            }
        }

    }

    fun showNoCarMarkedDialog(action: (() -> Unit)?) {
        // The no-car dialog waits in secondaryPendingTasks.
        secondaryPendingTasks.handle { showNoCarMarkedDialog2(this, action) }
    }

    fun showPathFinding(
        siteExternalIdentifier: String,
        poiExternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null
    ) {
        // Repeats the whole call; it is the retry passed to the error handling.
        val onActualRouteCalculationStarted = {
            showPathFinding(siteExternalIdentifier, poiExternalIdentifier, animationType, onComplete)
        }

        this.animationType = animationType
        advertise {
            notifyLoadingStartedLast(it)
        }

        // The request goes through secondaryPendingTasks, so it follows the permission outcome.
        // The session lookup result arrives in onPathSessionFetched.
        secondaryPendingTasks.handle {
            requestPathSessionByExternalId(
                this,
                siteExternalIdentifier,
                poiExternalIdentifier,
                onComplete,
                animationType,
                onActualRouteCalculationStarted
            )
        }
    }

    fun showPoiCategory(
        site: Site,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        categoryName: String,
        onComplete: ((String?) -> Unit) = {}
    ) {
        // Repeats the whole call; it is the retry for the site step.
        val animation = {
            showPoiCategory(
                site,
                animationType,
                categoryName,
                onComplete
            )
        }

        this.animationType = animationType
        this.advertise {
            notifyDidStartLoading3(it)
        }

        // The site is shown at once through runShowSite.
        runShowSite(site, animationType, animation, onComplete.asErrorCallback())


        // The category lookup is queued separately on pendingTasks. onCategoryFetched then shows
        // the site again with its retry, and onSiteCategoryLoaded opens the category in search
        // through pendingAction.
        pendingTasks.handle {
            ptrMapWidgetDataManager.findPoiCategoryBySiteId(site.internalIdentifier, categoryName) { categorySite, category, error ->
                onCategoryFetched(this, onComplete.asErrorCallback(), animationType, animation, categorySite, category, error)
            }
        }
    }

    fun showPoiDetails(
        poi: Poi,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        origin: PTRPoiEventOrigin = PTRPoiEventOrigin.Unknown,
        onComplete: ((String?) -> Unit)? = null
    ) {
        // Repeats the whole call; it is the retry for the site step.
        val callback = {
            showPoiDetails(
                poi,
                animationType,
                origin,
                onComplete
            )
        }

        this.animationType = animationType
        this.advertise { notifyMapLoading(it) }

        // When the POI knows its site, that site is shown first; a POI without a site skips this
        // step.
        poi.location.site?.let { runShowSite(it, animationType, callback, onComplete.asErrorCallback()) }

        // The details step waits in pendingTasks.
        pendingTasks.handle { showPoiDetailsInternal(poi, animationType, origin, onComplete.asErrorCallback()) }
        // The display-map analytics event is added at call time, before the details are shown.
        pointr?.analyticsManager?.addDisplayMapEvent(poi)
    }

    internal fun showPoiDetailsInternal(
        poi: Poi,
        animationType: PTRMapAnimationType,
        origin: PTRPoiEventOrigin,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        // Marks user interaction and restores the details view before loading.
        userInteractionOccurred = true
        restorePoiDetails()

        // `poi.level!!` throws NullPointerException for a POI without a level.
        val poiLevel: Level = poi.level!!

        // The level tiles load first. onPoiClicked then runs as a non-user event that did not come
        // from navigation, with zoomToDefault true, and reports to onComplete.
        loadLevel(poiLevel, animationType, true) { error ->
            if (error != null) {
                onComplete(error)
            } else {
                onPoiClicked(poi, true, false, animationType, onComplete, origin, false)
            }
        }
    }

    internal fun showPoiDetailsView(
        poiDetailsModel: PoiDetailsModel,
        isFromNavigation: Boolean,
        origin: PTRPoiEventOrigin
    ) {
        // Without a binding, it only logs; the caller gets no callback.
        val binding = mapWidgetBinding
        if (binding == null) {
            Plog.e("ViewBinding is null: $isFromNavigation")
            return
        }
        // showPoiDetailsOnMap runs on the UI thread with the captured binding.
        uiExecutor.runOnUiThread {
            showPoiDetailsOnMap(this, binding, poiDetailsModel, isFromNavigation, origin)
        }
    }

    internal fun showRateUsDialog() {
        // The root layout's user-idle listener is removed before the rating dialog opens.
        mapWidgetBinding?.pointrMapFragmentRootCoordinatorLayout?.setUserIdleListener(null)

        // Replaces any earlier rating dialog. Submit opens the feedback dialog with the rating;
        // dismiss stores the finished flag and adds a dismissed event.
        rateExperienceDialog?.dismiss()
        rateExperienceDialog = RateYourExperienceDialog(
            requireContext(),
            submitButtonAction = { rating ->
                showRateFeedbackDialog(this, rating)
            },
            dismissButtonAction = {
                onRateExperienceDismissed(this)
            }
        )

        // Not cancelable, so the user must submit or dismiss.
        rateExperienceDialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
        // The shown event is added after show().
        Pointr.getPointr()?.analyticsManager?.addRateExperienceShownEvent()
    }

    fun showRouteSummary(destination: Poi) {
        // Waits in pendingTasks. onPoiNavigate on the UI thread hides search, restores the
        // details, sends Navigate to the details handler, and highlights and focuses the POI.
        pendingTasks.handle { showPoiOnUi(this, destination) }
    }

    fun showSite(
        site: Site,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit) = {}
    ) {
        // Repeats the whole call; it is the retry for the site step.
        val animation = {
            showSite(
                site,
                animationType,
                onComplete
            )
        }

        this.animationType = animationType
        this.advertise { notifyRouteLoading(it) }

        // showSiteWithRetry records the site and queues runShowSite on pendingTasks.
        showSiteWithRetry(site, animationType, animation, onComplete.asErrorCallback())
    }

    internal fun showToastMessage(toastMessageModel: ToastMessageModel) {
        // Called from another thread, it calls itself again on the UI thread.
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread { showToastMessage(toastMessageModel) }
            return
        } else {
            // On the UI thread, showToast is handed to secondaryPendingTasks.
            secondaryPendingTasks.handle { showToast(this, toastMessageModel) }
        }
    }

    internal fun showWebPage(uri: Uri) {
        // The previous page dialog is dismissed before the new one is created and shown.
        webViewDialog?.dismiss()
        webViewDialog = FullScreenWebViewDialog(requireContext(), uri.toString())
        webViewDialog?.show()
    }

    internal fun showWidgetComponents() {
        // Sets up the components again without notifying listeners; see updateMapWidgetView.
        uiExecutor.runOnUiThread { updateMapWidgetView() }
    }

    /**
     * Configures the widget's components from the configuration without telling the listeners that loading ended:
     * the default MapWidgetEventsHandler shows the components when it hears that, which would start over.
     */
    private fun updateMapWidgetView() = setUpMapWidgetComponents(notify = false)

    internal fun startNavigation(locationAware: LocationAware, onComplete: ((String?) -> Unit)?) {
        // Without a binding, onComplete receives the MapViewBindingNull message.
        val binding = mapWidgetBinding
        if (binding == null) {
            val error = PTRBaseError(ErrorCause.MapViewBindingNull)
            Plog.e(error.message)
            onComplete?.invoke(error.message)
            return
        }

        // An active navigation returns without calling onComplete.
        if (isNavigating) {
            Plog.v("There is already an active navigation")
            return
        }

        // Cleared so that a cancel of an earlier attempt does not stop this one.
        navigationCancelled = false
        // compareAndSet allows only one session request at a time; a concurrent call does nothing
        // and never calls onComplete.
        if (isCalculatingNavigation.compareAndSet(false, true)) {
            // POI targets put the details view into its loading state. The session result is
            // handled by onPathSessionResult.
            advertise { setPoiLoadingIfPoi(locationAware, binding, it) }
            mapFragment?.routeWorker?.requestSession(this, locationAware) { error, session ->
                onPathSessionResult(this, onComplete, locationAware, binding, error, session as PathSession?)
            }
        }
    }

    internal fun zoomToLocation(
        sid: Int,
        bid: Int,
        levelIndex: Int,
        point: GeoPoint,
        zoomLevel: Double,
        padding: DoubleArray,
        onComplete: (String?) -> Unit
    ) {
        // The level lookup result goes to onLevelFetchedForPoint, which acts only when a level was
        // found. A failed lookup does not call onComplete.
        ptrMapWidgetDataManager!!.findLevelByInternalIds(
            sid,
            bid,
            levelIndex
        ) { level, building, site, error ->
            onLevelFetchedForPoint(
                this,
                point,
                zoomLevel,
                padding,
                onComplete.asErrorCallback(),
                level,
                building,
                site,
                error
            )
        }
    }

    private fun notifyDidEndLoading(ptrListener: PTRListener) {
        (ptrListener as? MapWidgetEventsListener)?.onDidEndLoading(null)
    }

    private fun notifyLoadingStarted(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidStartLoading()
    }

    private fun notifyDidStartLoading(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidStartLoading()
    }

    /** Exit tapped: the exit listeners decide (the default handler closes the widget). */
    private fun onExitButtonClicked(fragment: PTRMapWidgetFragment, binding: FragmentMapWidgetBinding, view: View) {
        Plog.v("Exit button tapped: ${view.id}")
        fragment.advertise { (it as? ExitButtonEventsListener)?.onExitClicked(fragment, binding.exitButton) }
    }

    /** The loader's exit works as the exit button does. */
    private fun onDismissLoaderClicked(fragment: PTRMapWidgetFragment, binding: FragmentMapWidgetBinding, view: View) {
        Plog.v("Loader exit tapped: ${view.id}")
        fragment.advertise { (it as? ExitButtonEventsListener)?.onExitClicked(fragment, binding.loaderExitButton) }
    }

    /** On-boarding is through: the widget's components come up and the listeners hear of it. */
    private fun onWidgetReady(binding: FragmentMapWidgetBinding, fragment: PTRMapWidgetFragment) {
        binding.onboardingLoadingScreen.visibility = View.GONE
        fragment.uiExecutor.runOnUiThread { fragment.setUpMapWidgetComponents() }
        fragment.advertise { notifyDidShowComponents(it) }
    }

    private fun notifyDidShowComponents(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidShowComponents()
    }

    private fun setImageViewAndShowDialog(dialog: Dialog, view: ImageView, drawableRes: Int) {
        context?.let { context ->
            ContextCompat.getDrawable(context, drawableRes)?.let { drawable ->
                showDialogWithImage(dialog, view, drawable)
            }
        }
    }

    /**
     * Reports the result of a show step to the caller and the listeners.
     */
    private fun handleShowResult(
        onComplete: (String?) -> Unit,
        retryAction: () -> Unit,
        error: PTRBaseError?
    ) {
        // A failure ends loading with the error message; onComplete is not called on this branch.
        if (error != null) {
            advertise { notifyLoadingFailed(error, retryAction, it) }
            return
        }
        // On success, the caller is completed first, and then loading ends for the listeners.
        onComplete(null)
        advertise { notifyLoadingFinished(it) }
    }

    private fun handleOnboardingState() {
        // Any welcome dialog is dismissed before deciding.
        welcomeDialog?.dismiss()
        // This branch applies only while on-boarding has not been recorded as done.
        if (pointr?.keyValueStore?.getCommonBoolean("POINTR_ON_BOARDING_STATE") != true) {
            // The widget configuration takes precedence over the global UI configuration
            val isOnboardingEnabled = widgetConfiguration?.isOnboardingEnabled
                ?: getUserInterfaceConfiguration()?.isOnboardingEnabled ?: true
            // Order of preference for the on-boarding flag: the widget configuration, then the UI
            // configuration, then true.
            if (isOnboardingEnabled) {
                // When the mark-my-car dialog has not been requested (mapReady false), the
                // mark-my-car queue is run first.
                if (!mapReady) {
                    markMyCarPendingTaskHandler.runPendingOperations()
                    mapReady = false
                }
                markMyCarPendingTaskHandler.handle { showOnPermissionsDialog() }
                return
            }
        }
        // On-boarding done or disabled: the queued secondary work runs now. In the branch above,
        // it waits for handlePermissionResults instead.
        secondaryPendingTasks.runPendingOperations()
    }

    /**
     * Set to true at the end of setUpMapWidgetComponents and to false by hideMapWidgetControls.
     */
    private var userInteractionOccurred2 : Boolean = false
        set(value) {
            field = value
        }

    /**
     * setUpMapWidgetComponents uses it when no mapEventsHandler is set, before creating a default
     * one.
     */
    private var fallbackMapEventsHandler: MapEventsHandler? = null

    fun addAnnotation(ptrMapViewMarker: PTRMapViewMarker) {
        this.mapFragment?.addAnnotation(ptrMapViewMarker)
    }

    fun addAnnotations(ptrMapViewMarker: ArrayList<PTRMapViewMarker>) {
        this.mapFragment?.addAnnotations(ptrMapViewMarker)
    }

    fun loadAndSet(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String,
        levelIndex: Int,
        shouldZoomToLevel: Boolean = true,
    ) {
        // Forwards to showLevel with standard animation and the default empty completion.
        showLevel(
            siteExternalIdentifier,
            buildingExternalIdentifier,
            levelIndex,
            shouldZoomToLevel = shouldZoomToLevel
        )
    }

    fun loadAndSet(building: Building) {
        showBuilding(building)
    }

    fun loadAndSet(siteExternalIdentifier: String, buildingExternalIdentifier: String) {
        showBuilding(siteExternalIdentifier, buildingExternalIdentifier)
    }

    /* Map Helpers */

    /**
     * Shows the error dialog for the given error on the UI thread.
     * @param error an [PTRUIError]
     */
    internal fun showErrorDialog(error: PTRUIError) {
        // The dialog type is chosen in showUiErrorDialog, on the UI thread.
        this.uiExecutor.runOnUiThread {
            showUiErrorDialog(this, error)
        }
    }

    // Attaches location updates, configures the widget's views from the configuration and runs the pending action.
    private fun setUpMapWidgetComponents(notify: Boolean = true) {
        val locationConfiguration = this.widgetConfiguration
        // With location enabled, a fresh BlueDotLocationEngine replaces the old worker.
        if (locationConfiguration != null && locationConfiguration.isLocationEnabled) {
            // The old worker is removed from the position manager first, so the old and new
            // engines are never subscribed at the same time.
            this.mapFragment?.locationWorker?.let { Pointr.getPointr()?.positionManager?.removeListener(it) }
            this.mapFragment?.locationWorker = BlueDotLocationEngine(this)
            this.mapFragment?.locationWorker?.let { locationWorker ->
                locationWorker.currentCalculatedLocation = Pointr.getPointr()?.positionManager?.currentCalculatedLocation
                Pointr.getPointr()?.positionManager?.addListener(locationWorker)
            }
        }
        // The location worker is set up before the binding check, so it happens even without a
        // view.
        val binding = this.mapWidgetBinding
        if (binding == null) {
            Plog.e("ViewBinding is null")
            return
        }
        // The loader hides as soon as the components are set up. The method returns early without
        // a configuration.
        binding.loader.visibility = View.GONE
        val configuration = this.widgetConfiguration ?: return
        // If the bottom component is visible, the container margin follows its content height.
        // `contentView!!` throws when the component has no content binding.
        if (binding.bottomComponentView.isVisible) {
            val contentView = binding.bottomComponentView.binding?.contentView
            setComponentContainerBottomMargin(contentView!!.measuredHeight)
        }
        // Search is cleared, and it is hidden while navigating or while a POI is highlighted.
        if (configuration.isSearchEnabled && !binding.bottomComponentView.isVisible) {
            this.searchFragment?.clearSearchLayoutStack()
            if (this.isNavigating || this.mapFragment?.highlightedPoi != null || binding.bottomComponentView.isVisible) {
                this.searchFragment?.hide()
            }
        }
        binding.bottomComponentView.updateView()
        binding.exitButton.setViewVisible(configuration.isExitButtonShown)
        // The tracking-mode button is visible only when it is enabled and no path session is
        // shown. INVISIBLE keeps its space in the layout.
        if (configuration.isMapTrackingModeButtonEnabled) {
            if (this.mapFragment?.currentPathSession == null) {
                binding.mapTrackingModeChangeButton.visibility = View.VISIBLE
                this.trackingModeEventsHandler?.shouldShowTrackingModeToast = this.animateCamera
            } else {
                binding.mapTrackingModeChangeButton.visibility = View.INVISIBLE
            }
        } else {
            binding.mapTrackingModeChangeButton.visibility = View.INVISIBLE
        }
        // Keeps an existing handler, then the fallback, and otherwise creates a default one.
        this.mapEventsHandler = this.mapEventsHandler ?: this.fallbackMapEventsHandler ?: MapEventsHandler(this)
        // A new dispatcher replaces the map's events worker on every call.
        this.mapFragment?.mapEventsWorker = MapWidgetEventsDispatcher(this)
        // The level selector is shown for the current level only when it is enabled.
        if (configuration.isBuildingLevelSelectorEnabled) {
            binding.levelSelectorView.showLevelSelectorView(true)
            binding.levelSelectorView.setLevelSelectorVisibility(this.level)
        }
        // With the joystick on, a runtime configuration update turns off all four GPS flags, and
        // the pin control appears.
        if (configuration.isJoystickEnabled) {
            binding.pinControlView.visibility = View.VISIBLE
            val runtimeConfiguration = MutableConfiguration()
            runtimeConfiguration.positionManagerConfiguration.setIsGpsEnabled(false)
            runtimeConfiguration.positionManagerConfiguration.setIsGpsTrackingEnabled(false)
            runtimeConfiguration.positionManagerConfiguration.setIsGpsTrackingEnabledInForeground(false)
            runtimeConfiguration.positionManagerConfiguration.setIsGpsTrackingEnabledInBackground(false)
            Pointr.getPointr()?.configurationManager?.updateRuntimeConfiguration(runtimeConfiguration)
        } else {
            binding.pinControlView.visibility = View.GONE
        }
        // The banner visibility follows the configuration again, in case it changed since
        // setupMapWidget.
        binding.bannerView.visibility = if (configuration.isAppBannerEnabled) View.VISIBLE else View.GONE
        // Order of preference: the widget configuration, then the UI configuration, then true.
        val isInfoButtonEnabled = this.widgetConfiguration?.isInfoButtonEnabled
            ?: getUserInterfaceConfiguration()?.getIsInfoButtonEnabled()
            ?: true
        binding.infoButton.visibility = if (isInfoButtonEnabled) View.VISIBLE else View.GONE
        // With notify false (the showWidgetComponents path), the method stops here. Listeners are
        // not told that loading ended, and pendingAction stays stored until the next full setup.
        if (!notify) return
        advertise {
            (it as? MapWidgetEventsListener)?.onDidEndLoading(null)
        }
        // pendingAction runs once, after the listeners hear that loading ended, and is then
        // cleared.
        this.pendingAction?.invoke()
        this.pendingAction = null
        this.userInteractionOccurred2 = true
    }

    private fun requestBluetoothServiceIfDisabled() {
        // Requests the Bluetooth service only when a manager exists and reports it disabled.
        val permissionManager = this.pointr?.permissionManager
        if (permissionManager != null && !permissionManager.isBluetoothServicesEnabled()) {
            this.pointr?.permissionManager?.requestBluetoothService()
        }
    }

    private var savedMapEventsHandler: MapEventsHandler? = null


    private fun restorePoiDetails() {
        // An active navigation is closed through the arrived-close path first.
        if (isNavigating) {
            pathFindingEventsHandler?.handleDidTapCloseWhenArrived()
        }

        // Without a binding, only an error is logged.
        val binding = mapWidgetBinding ?: run {
            Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
            return
        }

        // A highlighted POI's details view is set back to its default state.
        mapFragment?.highlightedPoi?.let {
            poiDetailEventsHandler?.onPoiDetailViewAction(
                binding.poiDetailsView,
                PoiDetailViewAction.RestoreToDefault,
                it
            )
        }

    }

    fun loadAndSet(site: Site) {
        showSite(site)
    }

    fun showPathFinding(
        siteInternalIdentifier: Int,
        poiInternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null
    ) {
        // Repeats the whole call; it is the retry passed to the error handling.
        val fallbackSiteRetry = {
            showPathFinding(siteInternalIdentifier, poiInternalIdentifier, animationType, onComplete)
        }
        this.animationType = animationType
        advertise { notifyDidStartLoading2(it) }
        // The session lookup waits in secondaryPendingTasks and is handled by showPoiPathSession.
        secondaryPendingTasks.handle {
            requestPathSessionByInternalId(
                this,
                siteInternalIdentifier,
                poiInternalIdentifier,
                onComplete,
                animationType,
                fallbackSiteRetry
            )
        }
    }

    private fun scheduleDelayedHide() {
        // Replaces any earlier scheduled hide.
        scheduledTask?.cancel(true)
        // A new single-thread scheduler is created for each call.
        val scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
        val delayMillis = 60000L
        // The hide runs 60 000 ms (one minute) later, on the scheduler's thread; hideToastMessage
        // then moves the work to the UI thread.
        scheduledTask =
            scheduledExecutorService.schedule(Runnable { hideToastMessage() }, delayMillis, TimeUnit.MILLISECONDS)
        // shutdown() does not cancel this task: by default a ScheduledThreadPoolExecutor still
        // runs delayed tasks that were already scheduled, and then its thread ends.
        scheduledExecutorService.shutdown()
    }

    fun loadAndSet(siteExternalIdentifier: String) {
        showSite(siteExternalIdentifier)
    }

    fun showPoiCategory(
        siteExternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        categoryName: String,
        onComplete: (String?) -> Unit = {}
    ) {
        // Repeats the whole call; it is the retry for the category step.
        val fallbackSiteRetry =
            { showPoiCategory(siteExternalIdentifier, animationType, categoryName, onComplete) }
        this.animationType = animationType
        advertise { notifyVisibleSitesChanged(it) }
        // The lookup result goes straight to onCategoryFetched, without a pendingTasks step.
        ptrMapWidgetDataManager.findPoiCategoryBySiteExternalId(siteExternalIdentifier, categoryName) { site, category, error ->
            onCategoryFetched(this, onComplete.asErrorCallback(), animationType, fallbackSiteRetry, site, category, error)
        }
    }

    fun showBuilding(
        siteInternalIdentifier: Int,
        buildingInternalIdentifier: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: (String?) -> Unit = {}
    ) {
        // Repeats the whole call; it is the retry of any error dialog.
        val fallbackSiteRetry =
            { showBuilding(siteInternalIdentifier, buildingInternalIdentifier, animationType, onComplete) }
        this.animationType = animationType
        advertise { notifyLevelChangedSafe(it) }
        // onBuildingLoadResult records the target and queues the decision on pendingTasks.
        ptrMapWidgetDataManager.findBuildingByInternalId(siteInternalIdentifier, buildingInternalIdentifier) { building, site, error ->
            onBuildingLoadResult(
                onComplete.asErrorCallback(),
                animationType,
                fallbackSiteRetry,
                building,
                site,
                error
            )
        }
    }


    fun showSite(
        siteInternalIdentifier: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: (String?) -> Unit = {}
    ) {
        // Repeats the whole call; it is the retry of any error dialog.
        val fallbackSiteRetry =
        {
            showSite(siteInternalIdentifier, animationType, onComplete)
        }

        this.animationType = animationType
        advertise { notifySiteTapped(it) }
        // onSiteLoadResult records the site and queues the decision on pendingTasks.
        ptrMapWidgetDataManager.loadSiteById(siteInternalIdentifier) { site, error ->
            onSiteLoadResult(onComplete.asErrorCallback(), animationType, fallbackSiteRetry, site, error)
        }
    }

    private fun setupMapWidget() {

        // Without a binding or a configuration, nothing is set up.
        val binding = mapWidgetBinding ?: run {
            Plog.e("ViewBinding is null")
            return
        }

        val widgetConfiguration = widgetConfiguration ?: return

        // Removes any click listener from the overlay.
        binding.overlayView.setOnClickListener(null)

        // Handlers supplied before the view existed are kept; defaults are created otherwise.
        setMapWidgetEventsHandler(mapWidgetEventsHandler ?: MapWidgetEventsHandler(this))

        setMapEventsHandler(mapEventsHandler ?: MapEventsHandler(this))

        // The map's events worker is pointed at this widget.
        mapFragment?.mapEventsWorker = MapWidgetEventsDispatcher(this)

        // With location disabled, the tracking-mode button is hidden and no location handler is
        // created.
        if (widgetConfiguration.isLocationEnabled) {
            setLocationUpdatesEventsHandler(
                locationUpdatesEventsHandler ?: LocationUpdatesEventsHandler(this)
            )
        } else {
            binding.mapTrackingModeChangeButton.visibility = View.INVISIBLE
        }

        // The banner holds only a weak reference to this fragment.
        binding.bannerView.mapWidget = WeakReference(this)
        binding.bannerView.visibility = if (widgetConfiguration.isAppBannerEnabled) View.VISIBLE else View.GONE

        // The exit button and the loader's exit button are shown together and hidden together.
        if (widgetConfiguration.isExitButtonShown) {
            setExitButtonEventsHandler(exitButtonEventsHandler ?: ExitButtonEventsHandler())
            binding.exitButton.setViewVisible(true)
            binding.exitButton.setOnClickListener {
                onExitButtonClicked(this, binding, it)
            }
            // Taps on the loader's exit button are reported to the exit listeners with
            // loaderExitButton.
            binding.loaderExitButton.setViewVisible(true)
            binding.loaderExitButton.setOnClickListener {
                onDismissLoaderClicked(this, binding, it)
            }
        } else {
            binding.loaderExitButton.setViewVisible(false)
            binding.exitButton.setViewVisible(false)
        }
        // Decides the info button's visibility and click handling.
        configureInfoButton(binding, this)

        // onWidgetReady sets up the components and runs pendingAction; it waits in
        // secondaryPendingTasks for the permission and on-boarding outcome.
        secondaryPendingTasks.handle {
            onWidgetReady(binding, this)
        }

        // A default toast handler is created only when toasts are enabled; it holds this fragment
        // through a weak reference.
        if (widgetConfiguration.isToastMessagesEnabled) {
            setToastMessageEventsHandler(toastMessageEventsHandler ?: ToastMessageEventsHandler(WeakReference(this)))
        }
        
        // configureWidget waits for the map fragment's ready handler. It ends by running
        // pendingTasks, so show steps queued there start only after the components exist.
        mapFragment?.let { fragment ->
            fragment.fragmentReadyTaskHandler?.handle {
                configureWidget(
                    this,
                    widgetConfiguration,
                    binding
                )
            }
        }
    }

    private fun shouldShowRatingPopup(): Boolean {
        // The four checks in order: already rated, analytics off, popup off, session count.
        // Example: not rated, analytics on, popup on and sessionCount 1 give false; sessionCount 2
        // gives true.
        if (isRateExperienceMade) {
            Plog.v("Rated before")
            return false
        } else if (!isAnalyticsEnabled) {
            Plog.v("Analytics is not enabled")
            return false
        } else if (!isRatingPopupEnabled()) {
            Plog.v("Pop up is not enabled")
            return false
        } else if (sessionCount <= 1) {
            // Only a second or later session passes.
            Plog.v("Not second session ${sessionCount}")
            return false
        }
        return true
    }

    fun showPathFinding(
        site: Site,
        poi: Poi,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null
    ) {
        // Repeats the whole call; it is the retry.
        val fallbackSiteRetry =
            { showPathFinding(site, poi, animationType, onComplete) }
        this.animationType = animationType
        advertise { notifyDidStartLoading(it) }
        // Waits in secondaryPendingTasks. showPoiPathSession then records the target and queues
        // the decision on pendingTasks.
        secondaryPendingTasks.handle {
            ptrMapWidgetDataManager.requestPathTo(poi) { session, error ->
                showPoiPathSession(this, onComplete, animationType, fallbackSiteRetry, site.internalIdentifier, poi.identifier, session, poi, site, error)
            }
        }
    }

    private fun ignoreResult(s: String?) {
    }

    fun showLevel(
        siteInternalIdentifier: Int,
        buildingInternalIdentifier: Int,
        levelIndex: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldZoomToLevel: Boolean = true,
        onComplete: (String?) -> Unit = {}
    ) {
        val fragment = this

        // This retry shows only the site, not the level.
        val pendingTaskBlock = {
            fragment.showSiteByIdDeferred(fragment, siteInternalIdentifier, animationType, onComplete)
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowLevelByIdStarted(it)
        }

        // The lookup result goes to onSiteLoaded, which records the target and queues
        // onLevelLoaded.
        ptrMapWidgetDataManager.findLevelByInternalIds(
            siteInternalIdentifier,
            buildingInternalIdentifier,
            levelIndex
        ) { level, building, site, error ->
            fragment.onSiteLoaded(
                fragment = fragment,
                onComplete = { showError -> onComplete(showError?.message) },
                animationType = animationType,
                lockLevel = shouldZoomToLevel,
                retryAction = pendingTaskBlock,
                initialLevel = level,
                building = building,
                site = site,
                error = error
            )
        }
    }

    fun showPoiCategory(
        siteInternalIdentifier: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        categoryName: String,
        onComplete: (String?) -> Unit = {}
    ) {
        // Unlike the other overloads, no loading-start is advertised here.
        val fragment = this

        fragment.animationType = animationType

        // The lookup result goes straight to onCategoryFetched, with a retry that repeats the
        // whole call.
        fragment.ptrMapWidgetDataManager.findPoiCategoryBySiteId(
            siteId = siteInternalIdentifier,
            poiCategoryString = categoryName
        ) { site, poiCategory, error ->
            onCategoryFetched(
                fragment,
                onComplete.asErrorCallback(),
                animationType,
                { fragment.showPoiCategory(siteInternalIdentifier, animationType, categoryName, onComplete) },
                site,
                poiCategory,
                error
            )
        }
    }

    /**
    * Select the given POI on the map.
    */
    fun showPoiDetails(
        siteInternalIdentifier: Int,
        poiInternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null,
        origin: PTRPoiEventOrigin = PTRPoiEventOrigin.Unknown
    ) {
        val fragment = this

        // Repeats the whole call, origin included; it is the retry.
        val pendingTaskBlock = {
            fragment.showPoiDetails(
                siteInternalIdentifier,
                poiInternalIdentifier,
                animationType,
                onComplete,
                origin
            )
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowPoiDetailsByIdStarted(it)
        }

        // onPoiSiteFetched records the site and queues the lookup of the POI.
        fragment.ptrMapWidgetDataManager.loadSiteById(siteInternalIdentifier) { loadedSite, error ->
            onPoiSiteFetched(
                fragment,
                onComplete,
                siteInternalIdentifier,
                poiInternalIdentifier,
                pendingTaskBlock,
                animationType,
                origin,
                loadedSite,
                error
            )
        }
    }

    fun showBuilding(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: (String?) -> Unit = {}
    ) {
        val fragment = this

        // This retry shows only the site, not the building.
        val pendingTaskBlock = {
            fragment.showSiteDeferred(fragment, siteExternalIdentifier, animationType, onComplete)
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowBuildingStarted(it)
        }

        // The message callback is turned into an error callback that passes on the error's
        // message.
        ptrMapWidgetDataManager.findBuildingByExternalId(
            siteExternalIdentifier = siteExternalIdentifier,
            buildingExternalIdentifier = buildingExternalIdentifier
        ) { building, site, error ->
            fragment.onBuildingLoadResult(
                onComplete = { showError -> onComplete(showError?.message) },
                animationType = animationType,
                showApiHandler = pendingTaskBlock,
                building = building,
                site = site,
                theError = error
            )
        }
    }

    // endregion

    // region Show Callbacks

    // Completion callbacks that ignore their result.
    private fun ignoreCompletion(message: String?) {
    }

    /**
     * Runs when the user confirms the mark-my-car dialog; it only logs.
     */
    private fun logMarkMyCarConfirmed() {
        Plog.v("Marking my car confirmed")
    }

    /**
     * Displays the given pathSession.
     */
    fun showPathFinding(
        pathSession: PathSession,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null
    ) {
        val fragment = this

        // Repeats the whole call; it is the retry.
        val pendingTaskBlock = {
            fragment.showPathFinding(pathSession, animationType, onComplete)
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowPathFindingStarted(it)
        }

        // The session is shown from secondaryPendingTasks. A failure reaches onComplete as a
        // message through asErrorCallback.
        fragment.secondaryPendingTasks.handle {
            fragment.showPathSession(pathSession, animationType, onComplete.asErrorCallback())
        }
    }

    private fun ignoreMessage(s: String?) {
    }

    fun showLevel(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String,
        levelIndex: Int,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldZoomToLevel: Boolean = true,
        onComplete: (String?) -> Unit = {}
    ) {
        val fragment = this

        // Repeats the whole call; it is the retry of any error dialog.
        val pendingTaskBlock = {
            fragment.showLevel(
                siteExternalIdentifier,
                buildingExternalIdentifier,
                levelIndex,
                animationType,
                shouldZoomToLevel,
                onComplete
            )
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowLevelByExternalIdStarted(it)
        }

        // onSiteLoaded records the target and queues the decision on pendingTasks.
        fragment.ptrMapWidgetDataManager.findLevelByExternalIds(
            siteExternalIdentifier = siteExternalIdentifier,
            buildingExternalIdentifier = buildingExternalIdentifier,
            levelIndex = levelIndex
        ) { level, building, site, error ->
            fragment.onSiteLoaded(
                fragment = fragment,
                onComplete = { showError -> onComplete(showError?.message) },
                animationType = animationType,
                lockLevel = shouldZoomToLevel,
                retryAction = pendingTaskBlock,
                initialLevel = level,
                building = building,
                site = site,
                error = error
            )
        }
    }

    fun showSite(
        siteExternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: (String?) -> Unit = {}
    ) {
        val fragment = this

        // Repeats the whole call; it is the retry.
        val pendingTaskBlock: () -> Unit = {
            fragment.showSite(siteExternalIdentifier, animationType, onComplete)
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowSiteByExternalIdStarted(it)
        }

        // The site is found by its external id and then goes through onSiteLoadResult.
        fragment.ptrMapWidgetDataManager.loadSiteByExternalId(siteExternalIdentifier) { loadedSite, error ->
            fragment.onSiteLoadResult(
                onComplete = { showError -> onComplete(showError?.message) },
                animationType = animationType,
                showApiHandler = pendingTaskBlock,
                site = loadedSite,
                theError = error
            )
        }
    }

    private fun retryShowSite(
        fragment: PTRMapWidgetFragment,
        site: Site,
        animationType: PTRMapAnimationType,
        onComplete: (String?) -> Unit
    ) {
        fragment.showSite(site, animationType, onComplete)
    }

    private fun completeWithNull(onComplete: (String?) -> Unit) {
        onComplete.invoke(null)
    }

    /**
     * Resolve bluetooth dependency.
     *
     * @param e exception, if we have one.
     */
    private fun resolveBluetooth(e: ResolvableApiException?) {
        // With an exception, its resolution is launched.
        e?.let {
            val resolution = e.resolution
            val request =
                IntentSenderRequest.Builder(resolution)
                    .build()
            resolutionLauncher.launch(request)
        } ?: run {
            // Without an exception, the enable-Bluetooth screen opens when permission is held but
            // Bluetooth is off; otherwise the queued secondary work runs.
            if (getPointr()?.permissionManager?.hasBluetoothPermission == true
                && getPointr()?.permissionManager?.isBluetoothServicesEnabled() == false) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                bluetoothEnableLauncher.launch(enableBtIntent)
            } else {
                secondaryPendingTasks.runPendingOperations()
            }
        }
    }

    /**
    * Select the given POI on the map.
    */
    fun showPoiDetails(
        siteExternalIdentifier: String,
        poiExternalIdentifier: String,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        onComplete: ((String?) -> Unit)? = null
    ) {
        val fragment = this

        // This retry shows only the site.
        val pendingTaskBlock = {
            fragment.onPoiDetailsLoaded(
                fragment = fragment,
                siteExternalIdentifier = siteExternalIdentifier,
                animationType = animationType,
                onComplete = onComplete
            )
        }

        fragment.animationType = animationType

        fragment.advertise {
            onShowPoiDetailsByExternalIdStarted(it)
        }

        // onPoiSiteFetchedByExternalId records the site and queues the POI lookup.
        fragment.ptrMapWidgetDataManager.loadSiteByExternalId(siteExternalIdentifier) { loadedSite, error ->
            onPoiSiteFetchedByExternalId(
                fragment,
                onComplete,
                siteExternalIdentifier,
                poiExternalIdentifier,
                pendingTaskBlock,
                animationType,
                loadedSite,
                error
            )
        }
    }

    private fun showSiteByIdDeferred(
        fragment: PTRMapWidgetFragment,
        id: Int,
        animationType: PTRMapAnimationType,
        onComplete: (String?) -> Unit
    ) {
        fragment.showSite(id, animationType, onComplete)
    }

    private fun onPoiDetailsLoaded(
        fragment: PTRMapWidgetFragment,
        siteExternalIdentifier: String,
        animationType: PTRMapAnimationType,
        onComplete: ((String?) -> Unit)?
    ) {
        fragment.showSite(siteExternalIdentifier, animationType, onComplete ?: {})
    }

    /**
     * Opens the location settings when only approximate location permission is granted.
     */
    private fun ensureLocationSettings(fragment: PTRMapWidgetFragment) {
        // Approximate-only location means no precise permission but approximate granted; only then
        // are the location settings opened.
        val hasOnlyApproximateLocation =
            fragment.pointr?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == false
                    && fragment.pointr?.permissionManager?.hasLocationPermissionNotPrecise == true
        if (hasOnlyApproximateLocation) {
            fragment.requireActivity().ptrOpenLocationSettings()
        }
    }

    private fun handlePoiError(
        onComplete: ((String?) -> Unit)?,
        fragment: PTRMapWidgetFragment,
        retryAction: (() -> Unit)?,
        e: PTRBaseError?
    ) {
        // An error becomes PTRError.NoPoi with the SHOW_POI intent and the Poi stage. Success
        // completes the caller first and then ends loading for the listeners.
        if (e != null) {
            val ptrError = PTRError.NoPoi
            ptrError.ptrUIError = (
                PTRUIError(e.cause)
                    .apply {
                        errorIntent = ErrorIntent.SHOW_POI
                        setAsShowApiError(SHOW_API_STAGES.Poi, retryAction)
                    }
            )
            fragment.handleError(ptrError, onComplete.asErrorCallback())
        } else {
            onComplete?.invoke(null)
            fragment.advertise {
                onPoiShown(it)
            }
        }
    }

    private fun handlePathFindingError(
        onComplete: ((String?) -> Unit)?,
        fragment: PTRMapWidgetFragment,
        retryAction: () -> Unit,
        e: PTRBaseError?
    ) {
        // An error becomes PTRError.NoPath with the SHOW_PATH_FINDING intent and the retry.
        // Success completes the caller and then ends loading.
        if (e != null) {
            val ptrError = PTRError.NoPath
            ptrError.ptrUIError = (
                PTRUIError(e.cause)
                    .apply {
                        errorIntent = ErrorIntent.SHOW_PATH_FINDING
                        setAsPathFindingError(retryAction)
                    }
            )
            fragment.handleError(ptrError, onComplete.asErrorCallback())
        } else {
            onComplete?.invoke(null)
            fragment.advertise {
                onPathShown(it)
            }
        }
    }

    @SuppressLint("CommitTransaction")
    fun show(
        fragmentManager: FragmentManager,
        container: Int,
        highlightPoi: Poi,
    ): PTRMapWidgetFragment {

        // Same transaction sequence as show(fragmentManager, container), except there is no
        // isDestroyed check.
        if (getPointr() == null) {
            Plog.w(
                ErrorCategory.PointrFailure,
                ErrorCause.PointrFailedToStart
            )
            return this
        }

        // The OFF state only logs; the fragment is still placed.
        if (getPointr()?.state == Pointr.State.OFF) {
            Plog.w(
                ErrorCategory.PointrFailure, ErrorCause.PointrNotRunning,
            )
        }

        // Removes the progress placeholder and any earlier widget under the same tag before
        // replacing the container.
        val progressFragment =
            fragmentManager.findFragmentByTag("PTR_Progress_Fragment_Tag")
        progressFragment?.let {
            fragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }

        val fragment = fragmentManager.findFragmentByTag("NewMapWidgetFragment_tag")
        fragment?.let {
            fragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }

        // Call replace on the container
        fragmentManager.beginTransaction()
            .replace(container, this, "NewMapWidgetFragment_tag")
            .commitAllowingStateLoss()

        // The POI is requested right after the commit; its steps go through runShowSite and
        // pendingTasks.
        showPoiDetails(highlightPoi)

        return this
    }

    private fun notifyDidEndLoadingIfMapEvents(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidEndLoading(null)
    }

    private fun ignoreText(s: String?) {
    }

    private fun handleSearchResult(onComplete: (PTRBaseError?) -> Unit, e: PTRBaseError?) {
        onComplete.invoke(e)
    }

    private fun handleNullResult(function: ((String?) -> Unit)?) {
        function?.invoke(null)
    }

    private fun showSiteWithFallback(
        fragment: PTRMapWidgetFragment,
        siteInternalIdentifier: Int,
        animationType: PTRMapAnimationType,
        function: ((String?) -> Unit)?
    ) {
        fragment.showSite(siteInternalIdentifier, animationType, function ?: {})
    }

    private fun dismissAndRun(function: (() -> Unit)?, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        function?.invoke()
    }

    private fun notifyMarkMyCarClosed(markMyCarSheet: MarkMyCarBottomSheet, listener: PTRListener) {
        (listener as? MarkMyCarDetailsEventsHandler)?.onMarkMyCarDetailsEvent(markMyCarSheet, MarkMyCarDetailsEvent.Close)
    }

    /**
     * The result code is ignored: the queued secondary work runs whatever the user chose.
     */
    private fun onBluetoothResult(fragment: PTRMapWidgetFragment, result: ActivityResult) {
        fragment.secondaryPendingTasks.runPendingOperations()
    }

    // region private methods

    private fun screenPointOf(fragment: PTRMapWidgetFragment, location: CalculatedLocation): PointF? {
        return fragment.mapFragment?.mapBoxMap?.get()?.projection
            ?.toScreenLocation(LatLng(location.lat, location.lon))
    }

    /**
     * Asks again to enable Bluetooth while permission is held and Bluetooth is off; otherwise it
     * runs the queued secondary work.
     */
    private fun onBluetoothResult2(result: ActivityResult) {
        if (pointr?.permissionManager?.hasBluetoothPermission == true &&
            pointr?.permissionManager?.isBluetoothServicesEnabled() == false
        ) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            bluetoothEnableLauncher.launch(enableBtIntent)
        } else {
            secondaryPendingTasks.runPendingOperations()
        }
    }

    private fun closeMarkMyCarOnce(
        fragment: PTRMapWidgetFragment,
        errorWhenLoading: ((errorMessage: String?) -> Unit)?,
        error: Ref.ObjectRef<String?>,
        isDismissed: Ref.BooleanRef
    ) {
        // isDismissed makes the close event fire at most once per flow.
        if (!isDismissed.element) {
            Plog.v("Dismissed mark my car dialog")
            // Set before the sheet check, so even without a sheet the flow counts as dismissed and
            // markMyCarWhenReady stops.
            isDismissed.element = true
            val sheet = fragment.mapWidgetBinding?.markMyCarSheet
                ?: return

            fragment.advertise { listener ->
                if (listener is MarkMyCarDetailsEventsHandler) {
                    listener.onMarkMyCarDetailsEvent(sheet, MarkMyCarDetailsEvent.Close)
                }
            }
        }
    }


    private fun showMarkMyCarIfEnabled(
        showDialog: Boolean,
        fragment: PTRMapWidgetFragment,
        isDismissed: Ref.BooleanRef
    ) {
        // The dialog needs showDialog, a configuration and mark-my-car enabled; otherwise the
        // mark-my-car queue runs at once.
        val config = fragment.widgetConfiguration
        if (showDialog && config != null && config.isMarkMyCarEnabled == true) {
            Plog.v("Showing mark my car dialog")

            fragment.showMarkMyCarDialog(
                fragment::logMarkMyCarConfirmed2,
            ) { onMarkMyCarDialogDismissed2(isDismissed, fragment) }
        } else {
            // No prompt: whatever waits in the mark-my-car queue continues now.
            fragment.markMyCarPendingTaskHandler.runPendingOperations()
        }
    }

    private fun logMarkMyCarConfirmed2() = logMarkMyCarConfirmed()

    private fun onCarMarkConfirmedAlt() = logMarkMyCarConfirmed2()

    private fun onMarkMyCarDialogAction() = logMarkMyCarConfirmed2()

    private fun onMarkMyCarDialogDismissed2(
        isDismissed: Ref.BooleanRef,
        fragment: PTRMapWidgetFragment
    ) {
        Plog.v("Dismissed mark my car dialog")
        // Marks the flow as dismissed, then tells MarkMyCarDetailsEventsHandler listeners to close
        // the sheet.
        isDismissed.element = true
        val sheet = fragment.mapWidgetBinding?.markMyCarSheet
            ?: return

        fragment.advertise { closeMarkMyCarSheet(sheet, it) }
    }

    private fun showRateFeedbackDialog(fragment: PTRMapWidgetFragment, rating: Int) {
        // The finished flag is stored before the feedback dialog appears, so the rating counts as
        // done even if no feedback is ever submitted.
        fragment.pointr?.keyValueStore?.putCommonBoolean("POINTR_RATE_EXPERIENCE_FINISHED", true)

        RateFeedBackDialog(
            fragment.requireContext(),
            rating,
            { feedback: String -> onRateFeedbackSubmitted(fragment, rating, feedback) },
            { onRateFeedbackDismissed(fragment) }
        ).show()
    }

    private fun onRateFeedbackSubmitted(fragment: PTRMapWidgetFragment, rating: Int, feedback: String) {
        // The rating and feedback are recorded before the thank-you dialog.
        fragment.pointr?.analyticsManager?.addRateExperienceEvent(rating, feedback)
        ThankYouDialog(fragment.requireContext()).show()
    }

    private fun reportFailure(
        fragment: PTRMapWidgetFragment,
        onComplete: ((errorMessage: String?) -> Unit),
        ptrError: PTRError
    ) {
        // Listeners hear onFailure and the end of loading.
        fragment.advertise { notifyFailure(ptrError, it) }
        // The message is the UI error's message, or the error's analytics description.
        onComplete(ptrError.ptrUIError?.message ?: ptrError.analyticsDescription)
    }


    private fun showSiteByIdentifier(
        fragment: PTRMapWidgetFragment,
        site: String,
        animationType: PTRMapAnimationType,
        onComplete: ((errorMessage: String?) -> Unit)
    ) {
        fragment.showSite(site, animationType, onComplete)
    }

    private fun showSiteAt(
        fragment: PTRMapWidgetFragment,
        site: Int,
        animationType: PTRMapAnimationType,
        onComplete: ((errorMessage: String?) -> Unit),
    ) {
        fragment.showSite(site, animationType, onComplete)
    }

    private fun retrySiteAfterError(fragment: PTRMapWidgetFragment, onComplete: ((errorMessage: String?) -> Unit), animationType: PTRMapAnimationType, operation: (() -> Unit), site: Site, originalError: PTRBaseError?) {
        // The target is recorded at once; the decision waits in pendingTasks.
        fragment.updateLocation(site)
        // resolveSiteResultSiteFirst shows the site, or reports NoSite with the retry.
        fragment.pendingTasks.handle {
            fragment.resolveSiteResultSiteFirst(site, originalError, fragment, onComplete, animationType, operation)
        }
    }

    /** The site step of a show: the site is shown, or a NoSite error with a retry is reported. */
    private fun resolveSiteResultSiteFirst(
        site: Site,
        error: PTRBaseError?,
        fragment: PTRMapWidgetFragment,
        onComplete: (String?) -> Unit,
        animationType: PTRMapAnimationType,
        retryAction: () -> Unit
    ) {
        // Without an error, the site is shown with the retry.
        if (error == null) {
            fragment.showSiteWithRetry(site, animationType, retryAction, onComplete.asErrorCallback())
            return
        }
        // An error becomes PTRError.NoSite with the SHOW_SITE intent and the Site stage.
        val uiError = PTRUIError(error.cause)
        uiError.errorIntent = ErrorIntent.SHOW_SITE
        uiError.setAsShowApiError(SHOW_API_STAGES.Site, retryAction)
        val showError = PTRError.NoSite
        showError.ptrUIError = uiError
        fragment.handleError(showError, onComplete.asErrorCallback())
    }

    private fun retryBuildingAfterError(fragment: PTRMapWidgetFragment, onComplete: ((errorMessage: String?) -> Unit), animationType: PTRMapAnimationType, operation: (() -> Unit), building: Building, site: Site, originalError: PTRBaseError?) {
        // Records both site and building; updateLocation then takes the site from the building.
        fragment.updateLocation(site, building)

        fragment.pendingTasks.handle {
            fragment.showBuildingOrFail(originalError, site, building, fragment, onComplete, animationType, operation)

        }
    }

    private fun showSiteNow(
        fragment: PTRMapWidgetFragment,
        site: Int,
        animationType: PTRMapAnimationType,
        onComplete: ((errorMessage: String?) -> Unit)
    ) {
        fragment.showSite(site, animationType, onComplete)
    }

    private fun showSiteLater(
        fragment: PTRMapWidgetFragment,
        site: Int,
        animationType: PTRMapAnimationType,
        onComplete: ((errorMessage: String?) -> Unit)
    ) {
        fragment.showSite(site, animationType, onComplete)
    }

    private fun showSiteWhenReady(
        fragment: PTRMapWidgetFragment,
        site: String,
        animationType: PTRMapAnimationType,
        onComplete: ((errorMessage: String?) -> Unit)?
    ) {
        fragment.showSite(
            site,
            animationType,
            onComplete ?: ::ignoreSubtitle,
        )
    }

    private fun onLoadError(
        internalError: Ref.ObjectRef<String?>,
        fragment: PTRMapWidgetFragment,
        onComplete: ((errorMessage: String?) -> Unit)?,
        error: String?
    ) {
        // The error, or null, is stored first, so the later pending action sees it.
        internalError.element = error
        if (error != null) {
            Plog.w("There has been an error: $error showing the widget. Will not continue.")
            // Clearing pendingAction means the car step never runs after a failed show.
            fragment.pendingAction = null
            onComplete?.invoke(error)
        }
        else {
            Plog.v("All good.")
        }
    }


    private fun closeMarkMyCarSheet(
        markMyCarSheet: MarkMyCarBottomSheet,
        listener: PTRListener
    ) {
        (listener as? MarkMyCarDetailsEventsHandler)
            ?.onMarkMyCarDetailsEvent(markMyCarSheet, MarkMyCarDetailsEvent.Close)
    }


    private fun showNoCarMarkedDialog2(
        fragment: PTRMapWidgetFragment,
        operation: (() -> Unit)?
    ) {
        // Without a context, nothing is built and the existing dialog stays.
        val ctx = fragment.context ?: return

        // Explore map runs the action without dismissing the dialog; Dismiss closes the dialog and
        // then runs the same action.
        val dialogModel = PTRDialog.PtrDialogModel(
            iconDrawableResId = R.drawable.ic_parking_overlay,
            bigTextString = ctx.ptrString(R.string.no_car_marked_title_str),
            smallTextString = ctx.ptrString(R.string.no_car_marked_desc_str),
            primaryButton = PTRDialog.PtrDialogButtonModel(
                ctx.ptrString(R.string.explore_map)
            ) { _, _ ->
                operation?.invoke()
            },
            secondaryButton = PTRDialog.PtrDialogButtonModel(
                ctx.ptrString(R.string.dismiss)
            ) { dialogInterface, which -> dismissAndRun(operation, dialogInterface, which) }
        )

        // Close the existing dialog, if any
        fragment.dialog?.dismiss()
        // Replaces the widget's dialog and shows it only while the activity is at least RESUMED.
        fragment.dialog = PTRDialog(fragment.requireContext(), dialogModel).also {
            if (fragment.activity?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
                it.show()
            }
        }
    }


    fun showMyCarDetails(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String?,
        levelIndex: Int?,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldShowDialog: Boolean,
        onComplete: ((errorMessage: String?) -> Unit)?
    ) {
        // Becomes true when the prompt is dismissed; markMyCarWhenReady then stops.
        val isDismissed = Ref.BooleanRef()

        // The prompt waits in pendingTasks.
        pendingTasks.handle {
            showMarkMyCarIfEnabled(shouldShowDialog, this, isDismissed)
        }

        val error = Ref.ObjectRef<String?>()

        val operation: ((errorMessage: String?) -> Unit) =
            { errorMessage: String? -> onLoadError(error, this, onComplete, errorMessage) }

        // Runs at the end of setUpMapWidgetComponents, unless onLoadError has cleared it.
        this.pendingAction = {
            markMyCarWhenReady(this, onComplete, error, isDismissed)
        }

        when {
            // A level needs both a building id and a level index; a building id alone shows the
            // building; otherwise the site.
            levelIndex != null && buildingExternalIdentifier != null -> {
                Plog.v("Showing level $levelIndex of building $buildingExternalIdentifier")
                showLevel(siteExternalIdentifier, buildingExternalIdentifier, levelIndex, animationType, true, operation)
            }

            buildingExternalIdentifier != null -> {
                Plog.v("Showing building $buildingExternalIdentifier")
                showBuilding(siteExternalIdentifier, buildingExternalIdentifier, animationType, operation)
            }

            else -> {
                Plog.v("Showing site $siteExternalIdentifier")
                showSite(siteExternalIdentifier, animationType, operation)
            }
        }
    }


    private fun onPoiNavigate(fragment: PTRMapWidgetFragment, poi: Poi) {
        // Marks user interaction, hides search and restores details before sending Navigate.
        fragment.userInteractionOccurred = true

        fragment.searchFragment?.hide()

        // An active navigation is closed and any highlighted POI's details are restored.
        fragment.restorePoiDetails()

        fragment.mapWidgetBinding?.let {
            // The POI details handler receives Navigate with the details view and the POI.
            fragment.poiDetailEventsHandler?.onPoiDetailViewAction(it.poiDetailsView, PoiDetailViewAction.Navigate, poi)
        }

        // The POI is highlighted, and then the camera focuses it when its details can be fetched.
        fragment.mapFragment?.highlightPoi(poi)

        // Without details, the POI stays highlighted without a camera move.
        fragment.mapFragment?.let {
            it.mapDataWorker
                ?.getPoiDetails(poi)
                ?.let { detailsModel -> fragment.focusMapOnPoi(detailsModel) }
        }
    }

    private fun dismissToast(fragment: PTRMapWidgetFragment, toastMessageModel: ToastMessageModel) {
        fragment.dismissToastMessage(toastMessageModel)
    }

    private fun onEndNavigationRequested(fragment: PTRMapWidgetFragment) {
        fragment.endNavigation()
    }

    private fun notifyFailure(
        ptrError: PTRError,
        listener: PTRListener
    ) {
        // onFailure is sent before the end of loading, with the UI error's message or the
        // analytics description.
        val eventsListener = listener as? MapWidgetEventsListener
        eventsListener?.onFailure(ptrError)
        notifyDidEndLoading(
            eventsListener,
            error = ptrError.ptrUIError?.message ?: ptrError.analyticsDescription
        )

    }

    private fun notifyDidEndLoading(
        listener: MapWidgetEventsListener?,
        error: String?
    ) {
        listener?.onDidEndLoading(error)
    }

    private fun notifyUiErrorEnded(
        ptrUiError: PTRError,
        listener: PTRListener
    ) {
        (listener as? MapWidgetEventsListener)
            ?.onDidEndLoading(ptrUiError.analyticsDescription)
    }

    private fun notifyBaseErrorEnded(
        theError: PTRBaseError,
        listener: PTRListener
    ) {
        (listener as? MapWidgetEventsListener)
            ?.onDidEndLoading(theError.message)
    }

    private fun notifyLoadingEnded(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)
            ?.onDidEndLoading(null)
    }


    private fun invokeActivePathError(onComplete: ((details: PTRBaseError) -> Unit)?) {
        onComplete?.invoke(PTRBaseError(ErrorCause.ActivePathSession))
    }

    // region Mark My Car

    /**
     * Continues with mark my car unless the feature is disabled, a widget error
     * occurred or the prompt was dismissed.
     */
    private fun markMyCarWhenReady(
        fragment: PTRMapWidgetFragment,
        onComplete: ((String?) -> Unit)?,
        internalError: Ref.ObjectRef<String?>,
        isDismissed: Ref.BooleanRef
    ) {
        // Only an explicit false stops here: a null configuration counts as enabled.
        if (fragment.widgetConfiguration?.isMarkMyCarEnabled == false) {
            onComplete?.invoke("Mark my car feature is disabled.")
            return
        }

        // A recorded show error stops silently, because onComplete has already received it from
        // onWidgetShowResult.
        internalError.element?.let {
            Plog.w("Will not continue with car action due to widget error: $it")
            return
        }

        // A dismissed prompt stops silently.
        if (isDismissed.element) {
            Plog.v("Marking my car dismissed")
            return
        }

        // Otherwise the saved car is selected and the caller is completed with null.
        fragment.selectMyCar { finishMarkMyCar(onComplete) }
    }

    /**
     * Select My Car implementation covering all the necessary validations and
     * handling.
     */
    fun showMarkMyCarDetails(
        siteExternalIdentifier: String,
        buildingExternalIdentifier: String?,
        levelIndex: Int?,
        animationType: PTRMapAnimationType = PTRMapAnimationType.standard,
        shouldShowDialog: Boolean,
        onComplete: ((String?) -> Unit)? = null
    ) {

        // These variables will be used to control whether to continue with mark
        // my car, when we're ready.
        val isDismissed = Ref.BooleanRef()

        // As soon as the built-in mark my car is active we introduce a pending
        // task for it.
        pendingTasks.handle { maybeShowMarkMyCar(shouldShowDialog, this, isDismissed) }

        // Filled by the show callback and read by markMyCarWhenReady.
        val internalError = Ref.ObjectRef<String?>()

        // Despite its name, it records the error and reports it; it does not ignore it.
        val ignoreError = { fetchResult: String? ->
            onWidgetShowResult(internalError, this, onComplete, fetchResult)
        }

        // Runs at the end of setUpMapWidgetComponents, unless the show failed.
        pendingAction = { markMyCarWhenReady(this, onComplete, internalError, isDismissed) }

        // The same three-way choice as the internal-id overload, using external identifiers.
        if (levelIndex != null && buildingExternalIdentifier != null) {
            Plog.v("Showing level $levelIndex of building $buildingExternalIdentifier")
            showLevel(
                siteExternalIdentifier, buildingExternalIdentifier, levelIndex,
                animationType, true, ignoreError
            )
        } else if (buildingExternalIdentifier != null) {
            Plog.v("Showing building $buildingExternalIdentifier")
            showBuilding(
                siteExternalIdentifier, buildingExternalIdentifier,
                animationType, ignoreError
            )
        } else {
            Plog.v("Showing site $siteExternalIdentifier")
            showSite(siteExternalIdentifier, animationType, ignoreError)
        }
    }

    private fun onMarkMyCarClicked(
        fragment: PTRMapWidgetFragment,
        binding: FragmentMapWidgetBinding,
        view: View?
    ) {
        // Listeners receive the mark-my-car button itself.
        fragment.advertise { notifyMarkMyCarButtonClicked(fragment, binding, it) }
    }

    private fun notifyMarkMyCarButtonClicked(
        fragment: PTRMapWidgetFragment,
        binding: FragmentMapWidgetBinding,
        listener: PTRListener
    ) {
        (listener as? MarkMyCarButtonEventsListener)
            ?.onMarkMyCarButtonClicked(fragment, binding.markMyCarButton)
    }

    private fun ignoreShowCompletion(message: String?) {
    }

    private fun ignorePathError(message: String?) {
    }

    private fun retryShowSiteById(
        fragment: PTRMapWidgetFragment,
        siteInternalIdentifier: Int,
        animationType: PTRMapAnimationType,
        onComplete: ((String?) -> Unit)?
    ) {
        // A null callback is replaced by a no-op.
        fragment.showSite(siteInternalIdentifier, animationType, onComplete ?: ::ignoreSiteResult)
    }

    private fun retryShowSiteByExternalIdentifier(
        fragment: PTRMapWidgetFragment,
        siteExternalIdentifier: String,
        animationType: PTRMapAnimationType,
        onComplete: (String?) -> Unit
    ) {
        fragment.showSite(siteExternalIdentifier, animationType, onComplete)
    }

    // endregion

    // region Path Finding

    private fun onRouteCalculated(
        onComplete: ((String?) -> Unit)?,
        fragment: PTRMapWidgetFragment,
        retryAction: () -> Unit,
        error: PTRBaseError?
    ) {
        // An error becomes PTRError.NoPath with the SHOW_PATH_FINDING intent and goes through
        // handleError.
        if (error != null) {
            val pathError = PTRError.NoPath
            val uiError = PTRUIError(error.cause)
            uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
            uiError.setAsPathFindingError(retryAction)
            pathError.ptrUIError = uiError
            fragment.handleError(pathError, onComplete.asErrorCallback())
            return
        }
        // Success completes the caller before ending loading.
        onComplete?.invoke(null)
        fragment.advertise(::notifyRouteShown)
    }

    private fun onPathCalculated(
        onComplete: ((String?) -> Unit)?,
        fragment: PTRMapWidgetFragment,
        retryAction: () -> Unit,
        error: PTRBaseError?
    ) {
        if (error != null) {
            val pathError = PTRError.NoPath
            val uiError = PTRUIError(error.cause)
            uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
            uiError.setAsPathFindingError(retryAction)
            pathError.ptrUIError = uiError
            fragment.handleError(pathError, onComplete.asErrorCallback())
            return
        }
        onComplete?.invoke(null)
        fragment.advertise(::notifyPathShown)
    }

    private fun cancelRouteOnFragment(fragment: PTRMapWidgetFragment) {
        fragment.cancelRouteCalculation()
    }

    private fun stopPoiDetailsLoading(binding: FragmentMapWidgetBinding, listener: PTRListener) {
        (listener as? PoiDetailEventsListener)?.setLoading(binding.poiDetailsView, false)
    }

    // endregion

    // region Error Callbacks

    private fun failPoiDetailsFetch(onComplete: ((PTRBaseError?) -> Unit)?) {
        onComplete?.invoke(PTRBaseError(ErrorCause.CouldntFetchPoiDetails))
    }

    private fun failNoBuildingZoomLevel(onComplete: ((PTRBaseError?) -> Unit)?) {
        onComplete?.invoke(PTRBaseError(ErrorCause.NoBuildingZoomLevel))
    }

    private fun failMapViewBindingNull(onComplete: ((PTRBaseError?) -> Unit)?) {
        onComplete?.invoke(PTRBaseError(ErrorCause.MapViewBindingNull))
    }

    // endregion

    // region Dialogs

    private fun showLowHeadingAccuracyDialog(fragment: PTRMapWidgetFragment) {

        // The fragment is held weakly while the dialog is built.
        val fragmentRef = WeakReference(fragment)

        fragmentRef.get()?.context?.let { context ->
            val icon = R.drawable.walk
            val title =
                fragmentRef.get()?.context?.ptrString(R.string.ptr_error_title_low_heading_accuracy)
            val message =
                fragmentRef.get()?.context?.ptrString(R.string.ptr_error_message_low_heading_accuracy)
            val ok = fragmentRef.get()?.context?.ptrString(R.string.ok)
            // The OK button only dismisses the dialog.
            val buttonModel = PTRDialog.PtrDialogButtonModel(ok, ::dismissDialog)
            val dialogModel = PTRDialog.PtrDialogModel(
                icon, title, message, buttonModel
            )

            // Replaces the widget's dialog. The dialog is tagged with fragmentTag.
            fragment.dialog?.dismiss()
            fragment.dialog = PTRDialog(context, dialogModel, fragment.fragmentTag)

            // Shown only while the activity is at least RESUMED.
            val lifecycle = fragmentRef.get()?.activity?.lifecycle
            lifecycle?.let {
                if (it.currentState.isAtLeast(Lifecycle.State.RESUMED))
                    fragment.dialog?.show()
            }
        }
    }

    private fun dismissDialogAndInvoke(
        action: (() -> Unit)?,
        dialogInterface: DialogInterface,
        which: Int
    ) {
        dialogInterface.dismiss()
        action?.invoke()
    }

    private fun launchPermissionRequest(
        fragment: PTRMapWidgetFragment,
        necessaryPermissionList: List<String>
    ) {
        // Launches the system permission request for the given list.
        fragment.activityResultLauncher.launch(necessaryPermissionList.toTypedArray())
    }

    // endregion

    // region Route Image

    private fun showImageDialog(dialog: Dialog, view: ImageView, drawable: Drawable) {
        // A dialog that is already showing is left alone, so a second logo callback does not
        // reload it.
        if (dialog.isShowing) {
            return
        }
        // Called from another thread, it posts showDialogWithImage, which calls back into this
        // method on the UI thread.
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread {
                showDialogWithImage(dialog, view, drawable)
            }
            return
        }

        // Glide loads the drawable into the view, with default_icon as the error fallback. The
        // dialog is shown only when there is a context.
        context?.let {
            Glide.with(it)
                .load(drawable)
                .error(R.drawable.default_icon)
                .into(view)
            dialog.show()
        }
    }

    private fun showDialogWithImage(
        dialog: Dialog,
        view: ImageView,
        drawable: Drawable
    ) {
        showImageDialog(dialog, view, drawable)
    }

    // endregion

    // region Building Controller

    private fun showBuildingOrFail(
        error: PTRBaseError?,
        site: Site?,
        building: Building?,
        fragment: PTRMapWidgetFragment,
        onComplete: (String?) -> Unit,
        animationType: PTRMapAnimationType,
        retryAction: () -> Unit
    ) {
        // Needs no error, a site and a building; then the building is shown with the retry.
        if (error == null && site != null && building != null) {
            fragment.showBuildingWithRetry(building, animationType, retryAction, onComplete.asErrorCallback())
            return
        }

        // The cause falls back to CouldntFetchBuilding. The stage is Site when no site was found,
        // otherwise Building.
        val cause = error?.cause ?: ErrorCause.CouldntFetchBuilding
        val uiError = PTRUIError(cause)
        uiError.errorIntent = ErrorIntent.SHOW_BUILDING
        uiError.setAsShowApiError(
            if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Building,
            retryAction
        )

        val showError = PTRError.NoBuilding
        showError.ptrUIError = uiError
        fragment.handleError(showError, onComplete.asErrorCallback())
    }

    // endregion

    // region Bluetooth

    /**
     * Advertises a bluetooth error when the permission is missing or the
     * bluetooth services are disabled.
     */
    internal fun validateBluetooth() {
        val cause: ErrorCause
        // Permission missing gives BluetoothPermissionsNotGranted; permission held with Bluetooth
        // off gives BluetoothNotEnabled; both in order returns with no error. A null manager falls
        // into the permission branch.
        if (pointr?.permissionManager?.hasBluetoothPermission == true) {
            if (pointr?.permissionManager?.isBluetoothServicesEnabled() == true) {
                return
            }
            cause = ErrorCause.BluetoothNotEnabled
        } else {
            cause = ErrorCause.BluetoothPermissionsNotGranted
        }
        val uiError = PTRUIError(cause)
        uiError.errorIntent = ErrorIntent.NAVIGATE
        // The dialog's action follows the cause: open settings for the permission, or request the
        // Bluetooth service.
        uiError.setAsBluetoothError { handleBluetoothPermission(cause, this) }
        val bluetoothError = PTRError.NoBluetooth
        bluetoothError.ptrUIError = uiError
        // Advertised as onFailure(PTRError.NoBluetooth).
        advertise { notifyListenerFailure(bluetoothError, it) }
    }

    private fun ignoreString(string: String) {

    }


    private fun ignoreStringOk(s: String) {}

    private fun showToast(toastMessageFragment: PTRMapWidgetFragment, toastMessageModel: ToastMessageModel) {
        // Makes the card visible and binds its tap to the toast-tapped notification.
        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.visibility = View.VISIBLE

        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.setOnClickListener {
            toastMessageFragment.onToastMessageClicked(toastMessageModel, it)
        }
        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.setCardBackgroundColor(theme.backgroundColor.v1000)

        toastMessageFragment.mapWidgetBinding?.toastMessageText?.text = toastMessageModel.text

        // The image is visible only when the model carries a drawable.
        toastMessageFragment.mapWidgetBinding?.toastMessageImage?.visibility = View.GONE
        toastMessageModel.drawable?.let {
            toastMessageFragment.mapWidgetBinding?.toastMessageImage?.setImageDrawable(it)
        }
        // Without a drawable, the image stays gone.
        toastMessageFragment.mapWidgetBinding?.toastMessageImage?.visibility = if (toastMessageModel.drawable != null) View.VISIBLE else View.GONE
        toastMessageFragment.mapWidgetBinding?.toastMessageProgressBar?.visibility = if (!toastMessageModel.isProgressBarVisible) View.GONE else View.VISIBLE
        toastMessageFragment.mapWidgetBinding?.toastMessageProgressBar?.indeterminateTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
        // The text color defaults to the foreground v600.
        toastMessageFragment.mapWidgetBinding?.toastMessageText?.setTextColor(toastMessageModel.textColor ?: theme.foregroundColor.v600)
        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.visible()
        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.alpha = 1f

        // The card background is set twice; this second assignment with the model's color is the
        // one that remains.
        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.setCardBackgroundColor(toastMessageModel.backgroundColor)

        // Listeners hear onToastMessageShown once the card is configured.
        toastMessageFragment.advertise { notifyToastShown(toastMessageModel, it) }

        // Only a positive duration posts a delayed dismiss on the card. Example: a duration of
        // 1000 dismisses the toast after one second; 0 keeps it until it is dismissed explicitly.
        if (toastMessageModel.duration > 0) {
            toastMessageFragment.mapWidgetBinding?.toastMessageCard?.postDelayed({
                dismissToast(toastMessageFragment, toastMessageModel)
            }, toastMessageModel.duration)
        }
    }

    private fun showMarkMyCarPrompt(shouldAskForPermission: Boolean, fragment: PTRMapWidgetFragment, userDismissedMarkMyCar: Ref.BooleanRef) {
        // Prompt only when asked for and mark-my-car is explicitly enabled; otherwise the
        // mark-my-car queue runs.
        if (shouldAskForPermission && fragment.widgetConfiguration?.isMarkMyCarEnabled == true) {
            Plog.v("Showing mark my car dialog")
            fragment.showMarkMyCarDialog(
                action = { fragment.onCarMarkConfirmedAlt() },
                dismissAction = { onMarkMyCarDismissed(userDismissedMarkMyCar, fragment) }
            )
        } else fragment.markMyCarPendingTaskHandler.runPendingOperations()
    }

    private fun onShowLevelResult(onComplete: (PTRBaseError?) -> Unit, fragment: PTRMapWidgetFragment, retryAction: (() -> Unit)?, error: PTRBaseError?) {
        // An error becomes PTRError.NoLevel with the Level stage. Success completes the caller and
        // then ends loading.
        if (error != null) {
            val uiError = PTRUIError(error.cause)
            uiError.errorIntent = ErrorIntent.SHOW_LEVEL
            uiError.setAsShowApiError(SHOW_API_STAGES.Level, retryAction)
            fragment.handleError(PTRError.NoLevel.also { it.ptrUIError = uiError }, onComplete)
            return
        }
        onComplete(null)
        fragment.advertise { notifyLevelShown(it) }
    }

    private fun onMarkMyCarDismissed(userDismissedMarkMyCar: Ref.BooleanRef, fragment: PTRMapWidgetFragment) {
        Plog.v("Dismissed mark my car dialog")
        // Marks the flow dismissed before notifying the sheet listeners.
        userDismissedMarkMyCar.element = true
        fragment.mapWidgetBinding?.markMyCarSheet?.let { markMyCarSheet ->
            fragment.advertise { notifyMarkMyCarClosed2(markMyCarSheet, it) }
        }
    }

    private fun onWidgetInitResult(internalErrorRef: Ref.ObjectRef<String>, fragment: PTRMapWidgetFragment, onComplete: ((String?) -> Unit)?, error: String?) {
        // Stores the error for selectMyCarIfEnabled. On an error, it also clears pendingAction and
        // reports the message.
        internalErrorRef.element = error
        if (error != null) {
            Plog.w("There has been an error: $error showing the widget. Will not continue.")
            fragment.pendingAction = null
            onComplete?.invoke(error)
        } else Plog.v("All good.")
    }

    private fun selectMyCarIfEnabled(fragment: PTRMapWidgetFragment, onComplete: ((String?) -> Unit)?, internalErrorRef: Ref.ObjectRef<String>, userDismissedMarkMyCar: Ref.BooleanRef) {
        // Only an explicit false counts as disabled.
        if (fragment.widgetConfiguration?.isMarkMyCarEnabled == false) {
            onComplete?.invoke("Mark my car feature is disabled.")
            return
        }
        // A recorded show error stops silently.
        val internalError = internalErrorRef.element
        if (internalError != null) {
            Plog.w("Will not continue with car action due to widget error: $internalError")
            return
        }
        // Set by onMarkMyCarDismissed when the user closed the mark-my-car dialog, so the car is
        // not selected after dismissal.
        if (userDismissedMarkMyCar.element) {
            Plog.v("Marking my car dismissed")
            return
        }

        // The saved car is selected and the caller is completed with null.
        fragment.selectMyCar { onMyCarSelected(onComplete) }
    }

    private fun showSiteDeferred(fragment: PTRMapWidgetFragment, siteExternalIdentifier: String, animationType: PTRMapAnimationType, onComplete: ((String?) -> Unit)) {
        fragment.showSite(siteExternalIdentifier, animationType, onComplete)
    }

    private fun onSiteLoaded(fragment: PTRMapWidgetFragment, onComplete: ((PTRBaseError?) -> Unit), animationType: PTRMapAnimationType, lockLevel: Boolean, retryAction: () -> Unit, initialLevel: Level?, building: Building?, site: Site?, error: PTRBaseError?) {
        // The target is recorded at once; the decision waits in pendingTasks.
        fragment.updateLocation(site, building, initialLevel)
        // onLevelLoaded decides between showing the level and reporting an error.
        fragment.pendingTasks.handle {
            onLevelLoaded(error, initialLevel, site, fragment, onComplete, animationType, lockLevel, retryAction)
        }
    }

    private fun onLevelLoaded(error: PTRBaseError?, initialLevel: Level?, site: Site?, fragment: PTRMapWidgetFragment, onComplete: ((PTRBaseError?) -> Unit), animationType: PTRMapAnimationType, lockLevel: Boolean, retryAction: () -> Unit) {
        // Needs no error, a level and a site; then the level is shown with the retry.
        if (error == null && initialLevel != null && site != null) {
            fragment.showLevelWithRetry(initialLevel, animationType, lockLevel, retryAction, onComplete)
        } else {
            if (site != null) retryAction()
            // The cause falls back to CouldntFetchLevel.
            val cause = error?.cause ?: ErrorCause.CouldntFetchLevel
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_LEVEL
            // The stage is Site when no site was found, otherwise Level.
            uiError.setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Level, retryAction)
            fragment.handleError(PTRError.NoLevel.also { it.ptrUIError = uiError }, onComplete)
        }
    }

    private fun notifyMarkMyCarClose(markMyCarSheet: MarkMyCarBottomSheet, listener: PTRListener) {
        (listener as? MarkMyCarDetailsEventsHandler)?.onMarkMyCarDetailsEvent(markMyCarSheet, MarkMyCarDetailsEvent.Close)
    }

    private fun notifyMapLoadEnd(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidEndLoading(null)
    }

    private fun onCategoryClicked(fragment: PTRMapWidgetFragment, site: Site?, category: PoiCategory?){
        // Opens the category in search only when both site and category exist.
        if (site != null && category != null) fragment.searchFragment?.onCategoryClicked(site, category)
    }

    private fun showRouteSummaryForPath(fragment: PTRMapWidgetFragment, calculatedPath: Path, poi: Poi) {
        // Without a binding, only an error is logged.
        val routeSummaryWidget = fragment.mapWidgetBinding
        if (routeSummaryWidget == null) {
            Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
            return
        }

        // Listeners hear willDisplayPathfinding before the POI details hide and the route summary
        // opens with the path's model.
        fragment.advertise { (it as? MapWidgetEventsListener)?.onMapWidgetWillDisplayPathfinding() }
        routeSummaryWidget.poiDetailsView.hide()
        // The model is built from the path, the POI and the context.
        routeSummaryWidget.routeSummaryView.setModel(RouteSummaryViewModel(calculatedPath, poi, fragment.requireContext()))
        routeSummaryWidget.routeSummaryView.expand()
    }

    private fun notifyMapLoadError(theError: PTRBaseError, listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onDidEndLoading(theError.message)
       }

    private fun showPoiDetailsDeferred(fragment: PTRMapWidgetFragment, poi: Poi, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin, onComplete: ((PTRBaseError?) -> Unit)?, onFailure: (() -> Unit)?) {
        // Shows the POI, then routes the result through handlePoiError, with onFailure as the
        // retry.
        fragment.showPoiDetailsInternal(poi, animationType, origin) {
            handlePoiError(onComplete?.asMessageCallback(), fragment, onFailure, it)
        }
    }

    private fun startNavigationSession(fragment: PTRMapWidgetFragment, pathSession: PathSession, animationType: PTRMapAnimationType, onComplete: ((PTRBaseError?) -> Unit)?, retryAction: () -> Unit) {
        // Shows the session, then routes the result through handlePathFindingError.
        fragment.showPathSession(pathSession, animationType) {
            handlePathFindingError(onComplete?.asMessageCallback(), fragment, retryAction, it)
        }
    }

    /** The session's path goes onto the map and the map fragment keeps the session. */
    private fun updatePathLayout(pathSession: PathSession) {
        // The map fragment keeps the session, and the current path is drawn.
        mapFragment?.setCurrentPathSession(pathSession)
        mapFragment?.pathWorker?.showPath(pathSession.currentPath)
    }

    /** A path session is about to be shown: search and POI highlights give way to it. */
    private fun prepareForPathSession() {
        // Hides search and removes every POI highlight.
        searchFragment?.hide()
        mapFragment?.unhighlightAllPois()
    }

    /** The map's car button: the mark-my-car button listeners decide what it does. */
    private fun onMarkMyCarButtonClick(fragment: PTRMapWidgetFragment, binding: FragmentMapWidgetBinding, view: View) {
        Plog.v("Mark my car button tapped: ${view.id}")
        fragment.advertise { (it as? MarkMyCarButtonEventsListener)?.onMarkMyCarButtonClicked(fragment, binding.markMyCarButton) }
    }

    private fun onPathCalculated(fragment: PTRMapWidgetFragment, calculatedPath: PathSession, doOnFailure: ((PTRBaseError?) -> Unit), error: PTRBaseError?) {
        // On error, only doOnFailure(error) runs.
        if (error != null) {
            doOnFailure(error)
            return
        }

        // On success, the path is laid out and a POI destination is highlighted. doOnFailure is
        // then called with null despite its name.
        fragment.updatePathLayout(calculatedPath)
        (calculatedPath.destination as? Poi)?.let {
            fragment.mapFragment?.mapDrawableWorker?.highlightPoi(it)
        }
        doOnFailure(null)
    }

    private fun showPoiOnUi(fragment: PTRMapWidgetFragment, destination: Poi) {
        // onPoiNavigate runs on the UI thread.
        fragment.uiExecutor.runOnUiThread {
            onPoiNavigate(fragment, destination)
        }
    }

    private fun cancelNavigationDeferred(fragment: PTRMapWidgetFragment) {
        // Calls back into cancelNavigation; it is used when cancelNavigation was first reached off
        // the UI thread.
        fragment.cancelNavigation()
    }

    private fun notifyPoiDetailLoadingDone(binding: FragmentMapWidgetBinding, listener: PTRListener) {
        (listener as? PoiDetailEventsListener)?.setLoading(binding.poiDetailsView, false)
    }

    private fun dismissDialogAndRun(action: (() -> Unit)?, dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        action?.invoke()
    }

    /** The car was marked or selected: the caller hears of success. */
    private fun finishMarkMyCar(onComplete: ((String?) -> Unit)?) {
        // Success is reported as a null message.
        onComplete?.invoke(null)
    }

    private fun onMyCarSelected(onComplete: ((String?) -> Unit)?) = finishMarkMyCar(onComplete)

    private fun onMarkMyCarDone(onComplete: ((String?) -> Unit)?) = finishMarkMyCar(onComplete)

    private fun onSelectMyCarDone(onComplete: ((String?) -> Unit)?) = finishMarkMyCar(onComplete)

    private fun notifyMarkMyCarEdit(markMyCarSheet: MarkMyCarBottomSheet, listener: PTRListener) {
        (listener as? MarkMyCarDetailsEventsHandler)?.onMarkMyCarDetailsEvent(markMyCarSheet, MarkMyCarDetailsEvent.Edit)
    }

    private fun notifyMarkMyCarDismissed(markMyCarSheet: MarkMyCarBottomSheet, listener: PTRListener) {
        (listener as? MarkMyCarDetailsEventsHandler)?.onMarkMyCarDetailsEvent(markMyCarSheet, MarkMyCarDetailsEvent.Close)
    }

    private fun notifyMarkMyCarClosed2(markMyCarSheet: MarkMyCarBottomSheet, listener: PTRListener) =
        notifyMarkMyCarDismissed(markMyCarSheet, listener)

    private fun onRateFeedbackDismissed(fragment: PTRMapWidgetFragment) {
        Plog.v("Rate feedback dismissed by ${fragment.fragmentTag}")
        fragment.pointr?.keyValueStore?.putCommonBoolean("POINTR_RATE_EXPERIENCE_FINISHED", true)
    }

    private fun onMarkMyCarConfirm(fragment: PTRMapWidgetFragment, dialogInterface: DialogInterface, which: Int) {
        // Keep location: the sheet refreshes and the dialog closes.
        fragment.mapWidgetBinding?.markMyCarSheet?.updateView()
        dialogInterface.dismiss()
    }

    /** Tiles for the requested place are in: the loading cover comes off the map. */
    private fun refreshLoaderVisibility() {
        // Hides the loader on the UI thread.
        uiExecutor.runOnUiThread { mapWidgetBinding?.loader?.visibility = View.GONE }
    }

    /** A new show request starts clean: flags left by a cancelled route or navigation are cleared. */
    private fun resetOnStartProperties() {
        // Used by the category flows before a new lookup.
        routeCancelled = false
        navigationCancelled = false
    }

    private fun notifyNoBuilding(onComplete: ((PTRBaseError?) -> Unit)?) {
        // Reports NoBuildingForLocation to the callback.
        onComplete?.invoke(PTRBaseError(ErrorCause.NoBuildingForLocation))
    }



    private var mapWidgetConfiguration: PTRMapWidgetConfiguration? = null

    // Runs once the displayed site is ready; cleared when the widget reports an error.
    private var onSiteShown: (() -> Unit)? = null

    /**
     * Set when startPathSession completes, and cleared when it fails because the binding is
     * missing.
     */
    private var isNavigationActive: Boolean = false

    private var pendingDeepLink: PTRDeepLinkAction? = null

    private var isNavigationDisabled: Boolean = false

    /**
     * showSiteForCategory queues the category decision here.
     */
    private val siteShownTasks: PendingTasksHandler = PendingTasksHandler()

    /**
     * A second background thread that completes category results and completeOnExecutor callbacks;
     * shut down in onDestroy.
     */
    private val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * A UI-thread executor used by the session-based startNavigation and showPathOnUiThread.
     */
    private val pointrExecutor: PointrExecutor = PointrExecutor(PTRMapWidgetFragment::class.java.simpleName)

    /**
     * startNavigation(session) hands startPathSession to this handler.
     */
    private val navigationTasks: PendingTasksHandler = PendingTasksHandler()

    /**
     * onMarkMyCarCheckResult runs this queue when no prompt is shown.
     */
    private val pendingMarkMyCarOperations: PendingTasksHandler = PendingTasksHandler()

    private fun handleSavedLocationEditing(onHandled: (() -> Unit)?): Unit? {
        // Handles an edit request for the saved car.
        Plog.v("Pending actions are handled for editing saved location")
        val markMyCarSheet = mapWidgetBinding?.markMyCarSheet
        // With a sheet, listeners hear Edit, and onHandled runs and its result is returned.
        if (markMyCarSheet != null) {
            advertise { notifyMarkMyCarEdit(markMyCarSheet, it) }
            return onHandled?.invoke()
        }
        // Without a sheet, it returns Unit and onHandled is not called.
        Plog.v("Mark my car sheet is null")
        return Unit
    }

    private fun notifyCompletion(onComplete: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
        onComplete?.invoke(error)
    }

    private fun logError(error: PTRBaseError?) {
        if (error != null) {
            Plog.e(error.message)
        }
    }

    private fun onInfoButtonClick(binding: FragmentMapWidgetBinding, view: View) {
        // Info button taps reach InfoButtonEventsListener instances with the info button.
        advertise { notifyInfoButtonClicked(binding, it) }
    }

    private fun notifyInfoButtonClicked(binding: FragmentMapWidgetBinding, listener: PTRListener) {
        (listener as? InfoButtonEventsListener)?.onInfoButtonClicked(this, binding.infoButton)
    }

    private fun displayToastMessage(toastMessageModel: ToastMessageModel) {
        showToastMessage(toastMessageModel)
    }

    private fun notifyToastMessageTapped(toastMessageModel: ToastMessageModel, listener: PTRListener) {
        (listener as? ToastMessageEventsListener)?.onToastMessageTapped(toastMessageModel)
    }

    private fun onMarkMyCarCheckResult(shouldShowDialog: Boolean, isDismissed: Ref.BooleanRef) {
        // The prompt needs shouldShowDialog, a configuration and mark-my-car enabled.
        val configuration = mapWidgetConfiguration
        if (shouldShowDialog && configuration != null && configuration.isMarkMyCarEnabled) {
            Plog.v("Showing mark my car dialog")
            showMarkMyCarDialog(::onMarkMyCarDialogAction) { onMarkMyCarDialogDismissed(isDismissed) }
        } else {
            // No prompt: the pending mark-my-car operations run now.
            pendingMarkMyCarOperations.runPendingOperations()
        }
    }

    private fun onMarkMyCarDialogDismissed(isDismissed: Ref.BooleanRef) {
        Plog.v("Dismissed mark my car dialog")
        // Marks the flow dismissed, then notifies the sheet listeners.
        isDismissed.element = true
        val markMyCarSheet = mapWidgetBinding?.markMyCarSheet ?: return
        advertise { notifyMarkMyCarDismissed(markMyCarSheet, it) }
    }

    private fun onWidgetError(internalError: Ref.ObjectRef<String?>, onComplete: ((String?) -> Unit)?, error: String?) {
        // Stores the error. On an error, it also clears onSiteShown and reports the message.
        internalError.element = error
        if (error != null) {
            Plog.w("There has been an error: $error showing the widget. Will not continue.")
            onSiteShown = null
            onComplete?.invoke(error)
            return
        }
        Plog.v("All good.")
    }

    private fun handleCarAction(
        onComplete: ((String?) -> Unit)?,
        internalError: Ref.ObjectRef<String?>,
        isDismissed: Ref.BooleanRef
    ) {
        // A configuration with mark-my-car disabled completes with a message; a null configuration
        // counts as enabled.
        val configuration = mapWidgetConfiguration
        if (configuration != null && !configuration.isMarkMyCarEnabled) {
            onComplete?.invoke("Mark my car feature is disabled.")
            return
        }
        // A recorded show error stops silently.
        val error = internalError.element
        if (error != null) {
            Plog.w("Will not continue with car action due to widget error: $error")
            return
        }
        // The saved car decides between marking and selecting.
        val myCarFeature: Feature? = Pointr.getPointr()?.myCarFeature
        Plog.v("Saved location: $myCarFeature")
        // A dismissed prompt stops before anything is marked or selected.
        if (isDismissed.element) {
            Plog.v("Marking my car dismissed")
            return
        }
        // A new car is marked only when none is saved and the pending deep link is not a car link;
        // otherwise the saved car is selected. Example: no saved car and no deep link lead to
        // markMyCar.
        if (pendingDeepLink?.type != PTRDeepLinkActionType.car && myCarFeature == null) {
            Plog.v("Marking car")
            markMyCar { onMarkMyCarDone(onComplete) }
        } else {
            Plog.v("Selecting car or trying to edit")
            selectMyCar { onSelectMyCarDone(onComplete) }
        }
    }

    private fun retryShowSite(site: Site, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        // The retry repeats this same call, so every retry again offers a retry.
        showSiteWithRetry(site, animationType, { retryShowSite(site, animationType, onComplete) }, onComplete)
    }

    private fun showSiteForCategory(
        onComplete: (PTRBaseError?) -> Unit,
        animationType: PTRMapAnimationType,
        retryAction: () -> Unit,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?
    ) {
        // The site is recorded; the decision waits in siteShownTasks.
        updateLocation(site = site)
        // onCategorySiteResult reports an error or stores the category step.
        siteShownTasks.handle { onCategorySiteResult(onComplete, retryAction, site, category, error) }
    }

    private fun clickCategory(site: Site, category: PoiCategory) {
        searchFragment?.onCategoryClicked(site, category)
    }

    private fun onCategorySiteResult(
        onComplete: (PTRBaseError?) -> Unit,
        retryAction: () -> Unit,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?
    ) {
        // Any error is reported with cause CouldntFetchSite and the Category stage, whatever the
        // original cause was.
        if (error != null) {
            val ptrError = PTRError.NoSite
            val uiError = PTRUIError(ErrorCause.CouldntFetchSite)
            uiError.errorIntent = ErrorIntent.SHOW_CATEGORY
            uiError.setAsShowApiError(SHOW_API_STAGES.Category, retryAction)
            ptrError.ptrUIError = uiError
            handleError(ptrError, onComplete)
            return
        }
        // Listeners hear that loading started.
        advertise(::notifyShowCategoryStarted)
        // Stores the category step in onSiteShown.
        onSiteShown = { onCategoryClicked(this, site, category) }
        // onComplete(null) runs on backgroundExecutor.
        backgroundExecutor.submit(Runnable { onComplete(null) })
    }

    private fun showPathOnUiThread(path: Path, poi: Poi) {
        // The route summary opens on the UI thread.
        pointrExecutor.runOnUiThread { showRouteSummaryForPath(this, path, poi) }
    }

    private fun startNavigation(session: PathSession) {
        // Called from another thread, it calls itself again on the UI thread.
        if (!PointrExecutor.isUiThread()) {
            pointrExecutor.runOnUiThread { startNavigation(session) }
            return
        }
        // Blocked while isNavigationDisabled is set. compareAndSet requires
        // isCalculatingNavigation to be false, which onPathSessionResult ensures before
        // applyNavigationSession runs, otherwise the session is not started. startPathSession goes
        // through navigationTasks.
        if (!isNavigationDisabled && isCalculatingNavigation.compareAndSet(false, true)) {
            navigationTasks.handle { startPathSession(session) }
            return
        }
        Plog.v("Already calculating navigation.")
    }

    private fun startPathSession(pathSession: PathSession) {
        // Without a binding, both flags are reset so a later attempt can start.
        val binding = mapWidgetBinding
        if (binding == null) {
            Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
            isCalculatingNavigation.set(false)
            isNavigationActive = false
            return
        }
        // The wayfinding listener is removed and then added, so repeated sessions leave exactly
        // one registration.
        pointr?.permissionManager?.removeListener(locationServicesStateListenerForWayfinding)
        pointr?.permissionManager?.addListener(locationServicesStateListenerForWayfinding)
        // The map fragment keeps the session; listeners hear willDisplayPathfinding and
        // handlePathFindingStarted.
        mapFragment?.setCurrentPathSession(pathSession)
        advertise { notifyNavigationStarted(binding, it) }
        // The calculation flag clears only after the start has been advertised.
        isCalculatingNavigation.set(false)
        isNavigationActive = true
        binding.poiDetailsView.hide()
    }

    private fun notifyPoiLoadingFinished(locationAware: LocationAware, binding: FragmentMapWidgetBinding, listener: PTRListener) {
        // Non-POI targets have no details view to update.
        if (locationAware !is Poi) {
            return
        }
        (listener as? PoiDetailEventsListener)?.setLoading(binding.poiDetailsView, false)
    }

    private fun notifyPoiDetailsLoadingFinished(binding: FragmentMapWidgetBinding, listener: PTRListener) {
        (listener as? PoiDetailEventsListener)?.setLoading(binding.poiDetailsView, false)
    }

    private fun ignoreError(ptrBaseError: PTRBaseError?) {
    }

    private fun notifyNoLevelForLocation(onComplete: ((PTRBaseError?) -> Unit)?) {
        onComplete?.invoke(PTRBaseError(ErrorCause.NoLevelForLocation))
    }

    private fun notifyResult(onComplete: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
        onComplete?.invoke(error)
    }

    private fun completeOnExecutor(onComplete: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
        // Delivers the completion on backgroundExecutor.
        backgroundExecutor.submit(Runnable { notifyCompletion(onComplete, error) })
    }

    private fun onExitButtonClick(binding: FragmentMapWidgetBinding, view: View) {
        advertise { notifyExitClicked(binding, it) }
    }

    private fun notifyExitClicked(binding: FragmentMapWidgetBinding, listener: PTRListener) {
        (listener as? ExitButtonEventsListener)?.onExitClicked(this, binding.loaderExitButton)
    }

    private fun dismissDialog(dialogInterface: DialogInterface, dismiss: Int) {
        dialogInterface.dismiss()
    }

    // Fades out the fly-over view when the map was opened with the fly-over animation.
    private fun showFlyOverOverlay() {
        if (PointrExecutor.isUiThread()) {
            // Does nothing without a fly-over view.
            val flyOverView = mapWidgetBinding?.cloudView ?: return
            // Reads mapAnimationType, not animationType. Any other animation just hides the view.
            if (mapAnimationType != PTRMapAnimationType.flyOver) {
                flyOverView.visibility = View.GONE
                return
            }
            // The loader is cleared before the overlay shows.
            setLoading(false)
            flyOverView.visibility = View.VISIBLE
            flyOverView.alpha = 1.0f
            // The overlay fades from fully visible to transparent over 2000 ms.
            flyOverView.animate()?.alpha(0.0f)?.setDuration(2000L)?.start()
        } else {
            // Called from another thread, it calls itself again through the activity's UI thread;
            // without an activity, nothing happens.
            activity?.runOnUiThread { showFlyOverOverlay() }
        }
    }

    private fun hideToastMessage(toastMessageModel: ToastMessageModel) {
        dismissToastMessage(toastMessageModel)
    }

    private fun notifyToastMessage(toastMessageModel: ToastMessageModel, listener: PTRListener) {
        (listener as? ToastMessageEventsListener)?.onToastMessage(toastMessageModel)
    }

    private fun notifyToastMessageShown(toastMessageModel: ToastMessageModel, listener: PTRListener) {
        (listener as? ToastMessageEventsListener)?.onToastMessageShown(toastMessageModel)
    }

    // Applies the system gesture insets to the view and consumes them
    private fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures())
        applyInsetMargins(v, insets)
        return WindowInsetsCompat.CONSUMED
    }

    private fun handleError(ptrError: PTRError, onComplete: (PTRBaseError?) -> Unit) {
        // An error surfaces only after secondaryPendingTasks run, and then on executorService.
        // handleUiError schedules the dialog on the UI thread and calls onComplete from the
        // executor thread.
        secondaryPendingTasks.handle {
            executorService.submit {
                handleUiError(ptrError, onComplete)
            }
        }
    }

    // region show_site
    private fun showSiteByExternalIdentifier(
        siteExternalIdentifier: String,
        animationType: PTRMapAnimationType,
        onComplete: (String?) -> Unit
    ) {
        showSite(siteExternalIdentifier, animationType, onComplete)
    }

    private fun onSiteLoadResult(
        onComplete: (PTRBaseError?) -> Unit,
        animationType: PTRMapAnimationType,
        showApiHandler: () -> Unit,
        site: Site?,
        theError: PTRBaseError?
    ) {
        // The site is recorded at once; the decision waits in pendingTasks.
        updateLocation(site = site)
        // The check runs inside the queued step, so it sees the lookup result as it was when
        // delivered.
        pendingTasks.handle {
            // A missing site or an error becomes NoSite, with the cause falling back to
            // CouldntFetchSite, the Site stage and showApiHandler as the retry.
            if (theError != null || site == null) {
                this.handleError(PTRError.NoSite.apply {
                    ptrUIError = PTRUIError(theError?.cause ?: ErrorCause.CouldntFetchSite).apply {
                        errorIntent = ErrorIntent.SHOW_SITE
                        setAsShowApiError(SHOW_API_STAGES.Site, showApiHandler)
                    }
                }, onComplete)
                return@handle
            }

            // A found site is shown through the same retryable path as the public showSite.
            showSiteWithRetry(site, animationType, showApiHandler, onComplete)
        }
    }

    private fun showSiteWithRetry(
        site: Site,
        animationType: PTRMapAnimationType,
        showApiHandler: () -> Unit,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        // Records the site before queuing the load.
        updateLocation(site = site)
        // runShowSite waits in pendingTasks until the components exist.
        pendingTasks.handle {
            runShowSite(site, animationType, showApiHandler, onComplete)
        }
    }

    private fun loadSite(site: Site, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        // The data worker switches to the site before the details are restored and tiles
        // requested.
        mapDataWorker?.changeSite(site)

        // Closes an arrived navigation and resets any highlighted POI's details.
        restorePoiDetails()
        // Tiles are requested; the result continues in onSiteTilesLoaded.
        mapFragment?.loadTilesForSite(site) { error ->
            onSiteTilesLoaded(site, animationType, onComplete, error)
        }

        // The target and the analytics event are recorded right after the request, before the
        // tiles arrive.
        updateLocation(site = site)
        pointr?.analyticsManager?.addDisplayMapEvent(site)
    }

    private fun onSiteTilesLoaded(site: Site, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit, theError: PTRBaseError?) {
        // A tile error is passed to onComplete, and the site is not shown.
        if (theError != null) {
            onComplete(theError)
            return
        }
        // The loader hides, and then the map shows the site with the requested animation.
        refreshLoaderVisibility()
        // The map fragment's completion becomes this step's completion.
        mapFragment?.show(site, animationType, onComplete)
    }

    private fun runShowSite(site: Site, animationType: PTRMapAnimationType, showApiHandler: () -> Unit, onComplete: (PTRBaseError?) -> Unit) {
        // Failures here are sent straight to listeners as onFailure(NoSite) with a retry, not
        // through handleError, so no dialog is shown.
        loadSite(site, animationType) { error ->
            if (error != null) {
                // The UI error carries the cause, the SHOW_SITE intent and showApiHandler.
                advertise { listener ->
                    (listener as? MapWidgetEventsListener)?.onFailure(PTRError.NoSite.apply {
                        ptrUIError = PTRUIError(error.cause).apply {
                            errorIntent = ErrorIntent.SHOW_SITE
                            setAsShowApiError(SHOW_API_STAGES.Site, showApiHandler)
                        }
                    })
                }
                // The caller also receives the error.
                onComplete(error)
                return@loadSite
            }
            // On success, the caller completes first, and then loading ends for the listeners.
            onComplete(null)
            advertise { it.onMapLoadEnded() }
        }
    }

    //endregion

    //region show_building
    private fun showSiteOfBuilding(building: Building, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        // `building.site!!` throws for a building without a site.
        showSiteWithRetry(building.site!!, animationType, { showSiteOfBuilding(building, animationType, onComplete) }, onComplete)
    }

    private fun onBuildingLoadResult(
        onComplete: (PTRBaseError?) -> Unit,
        animationType: PTRMapAnimationType,
        showApiHandler: () -> Unit,
        building: Building?,
        site: Site?,
        theError: PTRBaseError?
    ) {
        // Records site and building at once; the decision waits in pendingTasks.
        updateLocation(site = site, building = building)
        pendingTasks.handle {
            // Any missing piece or error becomes NoBuilding, with the cause falling back to
            // CouldntFetchBuilding.
            if (theError != null || site == null || building == null) {
                handleError(PTRError.NoBuilding.apply {
                    ptrUIError = PTRUIError(theError?.cause ?: ErrorCause.CouldntFetchBuilding).apply {
                        errorIntent = ErrorIntent.SHOW_BUILDING
                        // The stage is Site when no site was found, otherwise Building.
                        setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Building, showApiHandler)
                    }
                }, onComplete)
                return@handle
            }

            // A found building is shown through the retryable path.
            showBuildingWithRetry(building, animationType, showApiHandler, onComplete)
        }
    }

    private fun showBuildingWithRetry(
        building: Building,
        animationType: PTRMapAnimationType,
        showApiHandler: () -> Unit,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        // Records the building, whose site becomes the current site too.
        updateLocation(building = building)
        pendingTasks.handle {
            runShowBuilding(building, animationType, showApiHandler, onComplete)
        }
    }

    private fun loadBuilding(building: Building, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        // Closes an arrived navigation and restores the details before the camera moves.
        restorePoiDetails()
        // The default level's bounds are focused without animation before any tiles load.
        building.defaultLevel?.let { mapDataWorker?.focusOnLevelBounds(it, animationType = PTRMapAnimationType.none) }
        // Tiles are requested; the result continues in onBuildingTilesLoaded.
        mapFragment?.loadTilesForBuilding(building) { error ->
            onBuildingTilesLoaded(building, animationType, onComplete, error)
        }

        // The analytics event is added without waiting for the tiles.
        pointr?.analyticsManager?.addDisplayMapEvent(building)
    }

    private fun onBuildingTilesLoaded(building: Building, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit, theError: PTRBaseError?) {
        if (theError != null) {
            onComplete(theError)
            return
        }
        // The loader hides, and then the map shows the building.
        refreshLoaderVisibility()
        mapFragment?.show(building, animationType, onComplete)
    }

    private fun runShowBuilding(building: Building, animationType: PTRMapAnimationType, showApiHandler: () -> Unit, onComplete: (PTRBaseError?) -> Unit) {
        // Unlike runShowSite, a failure here goes through handleError, so a dialog is shown.
        loadBuilding(building, animationType) { error ->
            if (error != null) {
                val uiError = PTRUIError(error.cause).apply {
                    errorIntent = ErrorIntent.SHOW_BUILDING
                    setAsShowApiError(SHOW_API_STAGES.Building, showApiHandler)
                }
                // NoBuilding carries the cause, the SHOW_BUILDING intent and the retry.
                handleError(PTRError.NoBuilding.apply { ptrUIError = uiError }, onComplete)
                return@loadBuilding
            }

            // On success, the caller completes first, and then loading ends.
            onComplete(null)
            advertise { it.onMapLoadEnded() }
        }
    }

    //endregion

    //region show_level
    private fun showSiteOfLevel(level: Level, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        // A level without a building or site does nothing, and onComplete is not called.
        if (level.building?.site != null) {
            showSiteWithRetry(level.building?.site!!, animationType, { showSiteOfLevel(level, animationType, onComplete) }, onComplete)
        }
    }

    private fun onLevelLoadResult(
        onComplete: (PTRBaseError?) -> Unit,
        animationType: PTRMapAnimationType,
        enableMapViewport: Boolean,
        showApiHandler: () -> Unit,
        level: Level?,
        building: Building?,
        site: Site?,
        theError: PTRBaseError?
    ) {
        // Records site, building and level at once; the decision waits in pendingTasks.
        updateLocation(site = site, building = building, level = level)
        pendingTasks.handle {
            // Needs no error, a level and a site.
            if (theError == null && level != null && site != null) {
                showLevelWithRetry(level, animationType, enableMapViewport, showApiHandler, onComplete)
                return@handle
            }

            // When a site is known, showApiHandler runs before the error is reported.
            if (site != null) {
                showApiHandler()
            }
            // The error is NoLevel, with the cause falling back to CouldntFetchLevel; the stage is
            // Site when no site was found, otherwise Level.
            handleError(PTRError.NoLevel.apply {
                ptrUIError = PTRUIError(theError?.cause ?: ErrorCause.CouldntFetchLevel).apply {
                    errorIntent = ErrorIntent.SHOW_LEVEL
                    setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Level, showApiHandler)
                }
            }, onComplete)
        }
    }

    private fun showLevelWithRetry(
        level: Level,
        animationType: PTRMapAnimationType,
        enableMapViewport: Boolean,
        showApiHandler: () -> Unit,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        // The level's building and site become current as well.
        updateLocation(site = level.building?.site, building = level.building, level = level)
        pendingTasks.handle {
            runShowLevel(level, animationType, enableMapViewport, showApiHandler, onComplete)
        }
    }

    private fun loadLevel(level: Level, animationType: PTRMapAnimationType, enableMapViewport: Boolean, onComplete: (PTRBaseError?) -> Unit) {
        // Closes an arrived navigation and restores the details first.
        restorePoiDetails()
        // The level bounds are focused before the tiles arrive.
        mapDataWorker?.focusOnLevelBounds(level = level)
        mapFragment?.loadTilesForLevel(level) { error ->
            onLevelTilesLoaded(level, enableMapViewport, animationType, onComplete, error)
        }

        // The target and the analytics event are recorded right after the request.
        updateLocation(level = level)
        pointr?.analyticsManager?.addDisplayMapEvent(level)
    }

    private fun onLevelTilesLoaded(
        level: Level,
        enableMapViewport: Boolean,
        animationType: PTRMapAnimationType,
        onComplete: (PTRBaseError?) -> Unit,
        theError: PTRBaseError?
    ) {
        // A tile error is passed to onComplete, and the level is not shown.
        if (theError != null) {
            onComplete(theError)
            return
        }
        refreshLoaderVisibility()
        // Any camera error is reported as MaplibreCameraError, whatever its own cause.
        mapFragment?.show(level, enableMapViewport, animationType = animationType) { camError ->
            onComplete(if (camError != null) PTRBaseError(ErrorCause.MaplibreCameraError) else null)
        }
    }

    private fun runShowLevel(
        level: Level,
        animationType: PTRMapAnimationType,
        enableMapViewport: Boolean,
        showApiHandler: () -> Unit,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        // The level loads; a failure goes through handleError as NoLevel with the Level stage.
        loadLevel(level, animationType, enableMapViewport) { error ->
            if (error != null) {
                val theUIError = PTRUIError(error.cause).apply {
                    errorIntent = ErrorIntent.SHOW_LEVEL
                    setAsShowApiError(SHOW_API_STAGES.Level, showApiHandler)
                }
                handleError(PTRError.NoLevel.apply {
                    ptrUIError = theUIError
                }, onComplete)
                return@loadLevel
            }

            // On success, the caller completes first, and then loading ends.
            onComplete(null)
            advertise { it.onMapLoadEnded() }
        }
    }

    //endregion

    private fun updateLocation(site: Site? = null, building: Building? = null, level: Level? = null, location: LocationAware? = null) {
        // Arguments are applied in the order site, building, level, location, and each later one
        // overwrites the parents it implies. Example: updateLocation(site = A, level = L) ends
        // with currentSite = L.building?.site, not A.
        if (site != null) {
            currentSite = site
        }

        // A building also makes its own site current.
        if (building != null) {
            currentBuilding = building
            currentSite = building.site
        }

        // A level also makes its building and that building's site current.
        if (level != null) {
            currentLevel = level
            currentBuilding = level.building
            currentSite = level.building?.site
        }

        // A location sets all three from its own location, and a Poi is also recorded as
        // userSelectedPoi.
        if (location != null) {
            if (location is Poi) {
                userSelectedPoi = location
            }
            currentLevel = location.location.level
            currentBuilding = location.location.building
            currentSite = location.location.site
        }

        // Every call clears the interaction flag, even when all arguments are null.
        userInteractionOccurred = false
    }

    private fun showPoiDetailsDeferred(poi: Poi, type: PTRMapAnimationType, origin: PTRPoiEventOrigin, function: ((String?) -> Unit)?, retryAction: () -> Unit) {
        // The UI-thread display of the details waits in pendingTasks.
        pendingTasks.handle { runShowPoiDetailsOnUiThread(this, poi, type, origin, function, retryAction) }
    }

    private fun showPathSession(session: PathSession, type: PTRMapAnimationType, function: (PTRBaseError?) -> Unit) {
        Plog.v("animation type: " + type)
        // Marks user interaction and clears search and highlights before loading.
        userInteractionOccurred = true
        // Search hides and all POI highlights are removed.
        prepareForPathSession()
        // The source's level wins over its site.
        val level = session.source.location.level
        if (level != null) {
            loadLevel(level, type, true) { onPathCalculated(this, session, function, it) }
            return
        }
        // A source with neither level nor site does nothing, and function is never called.
        val site = session.source.location.site
        if (site != null) {
            loadSite(site, type) { onPathCalculated(this, session, function, it) }
        }
    }

    // Sets the path session on the map, hides search and clears the map container's margins
    private fun displayPathSession(session: PathSession) {
        // Runs only while a binding exists.
        if (mapWidgetBinding != null) {
            val mapFragment = this.mapFragment
            mapFragment?.setCurrentPathSession(session)
            val searchFragment = this.searchFragment
            searchFragment?.hide()
            // The map view's parent container is the one whose margins are cleared.
            val parent: ViewParent? = this.mapFragment?.mapView?.parent
            val view = parent as? ViewGroup
            val layoutParams = view?.layoutParams
            val params = layoutParams as? ViewGroup.MarginLayoutParams
            // Margins are set to zero when any of them is non-zero, and also when the params are
            // not margin params.
            if ((params == null || params.bottomMargin != 0 || params.topMargin != 0 || params.marginStart != 0
                        || params.marginEnd != 0) && view != null) {
                view.setMargins(0, 0, 0, 0)
            }
        }
    }

    /**
     * onLevelFetchedForLocation, onLevelFetchedForPoint and onSiteFetchedForCategory queue their
     * follow-ups here.
     */
    private val mapLoadedTasks: PendingTasksHandler = PendingTasksHandler()

    /**
     * Declared alongside the other queues; nothing in the code shown here queues work on it.
     */
    private val widgetTasks: PendingTasksHandler = PendingTasksHandler()

    /**
     * showPathWhenReady queues the route summary here.
     */
    private val pathTasks: PendingTasksHandler = PendingTasksHandler()


    /**
     * Read by onCarActionRequested, where a null value counts as mark-my-car enabled.
     */
    private var configuration: PTRMapWidgetConfiguration? = null

    /**
     * Stores the show error in the shared ref, so the later pending action can see it. Example: a
     * showLevel failing with "X" leaves the ref holding "X", pendingAction null and
     * onComplete("X"); success stores null and logs.
     */
    private val onWidgetShowResult: (
        internalError: Ref.ObjectRef<String?>,
        fragment: PTRMapWidgetFragment,
        function: ((
            error: String?,
        ) -> Unit)?,
        error: String?,
    ) -> Unit = { internalError, fragment, function, error ->
        internalError.element = error
        if (error != null) {
            // Logs the error that ends the car flow.
            Plog.w("There has been an error: $error showing the widget. Will not continue.")
            fragment.pendingAction = null
            function?.invoke(error)
        } else {
            Plog.v("All good.")
        }
    }

    // Marks the car when none is saved and no car deep link is pending, otherwise selects it.
    private val onCarActionRequested: (
        fragment: PTRMapWidgetFragment,
        function: ((
            error: String?,
        ) -> Unit)?,
        internalError: Ref.ObjectRef<String?>,
        isCarDismissed: Ref.BooleanRef,
    ) -> Unit = { fragment, function, internalError, isCarDismissed ->
        val configuration = fragment.configuration
        if (configuration == null || configuration.isMarkMyCarEnabled) {
            // A recorded show error stops silently.
            val error = internalError.element
            if (error != null) {
                Plog.w("Will not continue with car action due to widget error: $error")
            } else {
                // The saved car, if any, decides between marking and selecting.
                val pointr = Pointr.getPointr()
                val savedLocation: Feature? = pointr?.myCarFeature
                Plog.v("Saved location: $savedLocation")
                // A dismissed prompt stops silently.
                if (isCarDismissed.element) {
                    Plog.v("Marking my car dismissed")
                } else if (fragment.deepLinkAction?.type != PTRDeepLinkActionType.car && savedLocation == null) {
                    // No saved car and no car deep link: a new car is marked.
                    Plog.v("Marking my car")
                    fragment.markMyCar {
                        handleNullResult(function)
                    }
                } else {
                    Plog.v("Selecting my car")
                    fragment.selectMyCar { handleNullResult(function) }
                }
            }
        } else {
            // Mark-my-car explicitly disabled: the caller receives this message.
            function?.invoke("Mark my car feature is disabled.")
        }
    }

    private val ignoreShowResult: (
        it: String?,
    ) -> Unit = { }

    /**
     * asMessageCallback turns a message back into a PTRBaseError whose ErrorCause has that
     * description. Unknown text maps to CouldntFetchSite, and null stays null.
     */
    private val showSiteAgain: (
        fragment: PTRMapWidgetFragment,
        siteInternalIdentifier: Int,
        animationType: PTRMapAnimationType,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
    ) -> Unit = { fragment, siteInternalIdentifier, animationType, onComplete ->
        fragment.showSite(siteInternalIdentifier, animationType, onComplete.asMessageCallback())
    }

    /**
     * Records the target at once. The level decision waits in mapLoadedTasks.
     */
    private val onLevelFetchedForLocation: (
        fragment: PTRMapWidgetFragment,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        retry: () -> Unit,
        lat: Double,
        lon: Double,
        level: Level?,
        building: Building?,
        site: Site?,
        error: PTRBaseError?,
    ) -> Unit = { fragment, onComplete, animationType, retry, lat, lon, level, building, site, error ->
        fragment.updateLocation(site, building, level)
        fragment.mapLoadedTasks.handle {
            // Passes every argument on, including the coordinates to zoom to.
            onLevelLoaded(
                fragment,
                error,
                level,
                building,
                site,
                onComplete,
                animationType,
                retry,
                lat,
                lon,
            )
        }
    }

    /**
     * Listeners hear that loading started. Level, building and site must all be present; otherwise
     * NoLevel is reported through handleError.
     */
    private val onLevelLoaded: (
        fragment: PTRMapWidgetFragment,
        error: PTRBaseError?,
        level: Level?,
        building: Building?,
        site: Site?,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        retry: () -> Unit,
        lat: Double,
        lon: Double,
    ) -> Unit = { fragment, error, level, building, site, onComplete, animationType, retry, lat, lon ->
        fragment.advertise { listener ->
            notifyLocationShowStarting(
                listener,
            )
        }
        if (error != null || level == null || building == null || site == null) {
            // The cause falls back to CouldntFetchLevel.
            val errorToNotify = PTRError.NoLevel
            val cause = error?.cause ?: ErrorCause.CouldntFetchLevel
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_LEVEL
            // The stage is Site when no site was found, otherwise Level.
            val stage =
               if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Level
            uiError.setAsShowApiError(stage, retry)
            errorToNotify.ptrUIError = uiError
            fragment.notifyCameraResult(errorToNotify, onComplete)
        } else {
            // The level is shown with the retry, and onLevelZoomed then zooms to the coordinates.
            fragment.runShowLevel(
                level,
                animationType,
                true,
                retry,
                { levelError ->
                    onLevelZoomed(
                        fragment,
                        lat,
                        lon,
                        onComplete,
                        retry,
                        levelError,
                    )
                },
            )
        }
    }

    /**
     * A level failure is reported as NoLevel. Otherwise the map zooms to lat/lon and listeners
     * hear loading ended.
     */
    private val onLevelZoomed: (
        fragment: PTRMapWidgetFragment,
        lat: Double,
        lon: Double,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        retry: () -> Unit,
        error: PTRBaseError?,
    ) -> Unit = { fragment, lat, lon, onComplete, retry, error ->
        if (error != null) {
            // The original cause is kept, with the Level stage.
            val errorToNotify = PTRError.NoLevel
            val uiError = PTRUIError(error.cause)
            uiError.errorIntent = ErrorIntent.SHOW_LEVEL
            uiError.setAsShowApiError ( SHOW_API_STAGES.Level, retry )
            errorToNotify.ptrUIError = uiError
            fragment.notifyCameraResult(errorToNotify, onComplete)
        } else {
            // Zooms with null padding; the map fragment's completion reaches the caller.
            fragment.mapFragment?.zoomToLocation(GeoPoint(lat, lon), null, onComplete)
            // Loading ends for the listeners right after the zoom request, not when it finishes.
            fragment.advertise { listener -> notifyLocationShown(listener) }
        }
    }

    /**
     * Acts only when a level was found: a failed lookup does not call onComplete.
     */
    private val onLevelFetchedForPoint: (
        fragment: PTRMapWidgetFragment,
        point: GeoPoint,
        zoom: Double,
        padding: DoubleArray,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        level: Level?,
        building: Building?,
        site: Site?,
        error: PTRBaseError?,
    ) -> Unit = { fragment, point, zoom, padding, onComplete, level, building, site, error ->
        if (level != null) {
            // The scroll waits in mapLoadedTasks.
            fragment.mapLoadedTasks.handle { scrollToPointOnLevel(fragment, level, point, zoom, padding, onComplete)  }
        }
    }

    private fun scrollToPointOnLevel(fragment: PTRMapWidgetFragment, level: Level, point: GeoPoint, zoom: Double, padding: DoubleArray, onComplete: (error: PTRBaseError?) -> Unit) {
        // The same level scrolls directly; another level is shown first with standard animation.
        if (fragment.mapFragment?.level == level) {
            fragment.mapFragment?.scrollToLocation(point, zoom, padding, onComplete)
        } else {
            // After the level is shown, onLevelShownForPoint zooms to the point.
            fragment.mapFragment?.show(
                level,
                false,
                false,
                false,
                PTRMapAnimationType.standard,
                0.0,
                0.0,
            ) { levelError ->
                onLevelShownForPoint(
                    fragment,
                    point,
                    padding,
                    onComplete,
                    levelError,
                )
            }
        }
    }

    private fun onLevelShownForPoint(fragment: PTRMapWidgetFragment, point: GeoPoint, padding: DoubleArray, onComplete: (error: PTRBaseError?) -> Unit, levelError: PTRBaseError?) {
        // A level failure is always reported as NoLevelForLocation.
        if (levelError != null) {
            val error = PTRError.NoLevel
            val uiError = PTRUIError(ErrorCause.NoLevelForLocation)
            uiError.errorIntent = ErrorIntent.SHOW_LEVEL
            // The retry comes from the error object itself.
            uiError.setAsShowApiError(SHOW_API_STAGES.Level, error.retryAction)
            error.ptrUIError = uiError
            fragment.notifyCameraResult(error, onComplete)
        } else {
            // Zooms to the point with the given padding.
            fragment.mapFragment?.zoomToLocation(point, padding, onComplete)
        }
    }

    /**
     * Marks interaction and clears the cancel flags before looking up the category.
     */
    private val showCategoryByName: (
        fragment: PTRMapWidgetFragment,
        site: Site,
        categoryInternalName: String,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        retry: () -> Unit,

    ) -> Unit = { fragment, site, categoryInternalName, onComplete, animationType, retry ->
        fragment.userInteractionOccurred = true
        fragment.resetOnStartProperties()
        fragment.ptrMapWidgetDataManager.findPoiCategory(site, categoryInternalName) { fetchedSite, category, error ->
            onCategoryFetched(
                fragment,
                onComplete,
                animationType,
                retry,
                fetchedSite,
                category,
                error,
            )
        }
    }

    /**
     * Site, category and no error are all required. The cause falls back to CouldntFetchCategory,
     * and the stage is Site when no site was found, otherwise Category.
     */
    private val onCategoryFetched: (
        fragment: PTRMapWidgetFragment,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        retry: () -> Unit,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?,
    ) -> Unit =
        { fragment, onComplete, animationType, retry, site, category, error ->
            if (site == null || category == null || error != null) {
                // Reported as NoPoiCategory through handleError.
                val errorToNotify = PTRError.NoPoiCategory
                val cause = error?.cause ?: ErrorCause.CouldntFetchCategory
                val uiError = PTRUIError(cause)
                uiError.errorIntent = ErrorIntent.SHOW_CATEGORY
                uiError.setAsShowApiError(
                    if(site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Category ,
                    retry,
                )
                errorToNotify.ptrUIError = uiError
                fragment.notifyCameraResult(errorToNotify, onComplete)
            } else {
                // On success, the site is shown with the retry, and onSiteCategoryLoaded
                // continues.
                fragment.showSiteWithRetry(site, animationType, retry) { siteError ->
                    onSiteCategoryLoaded(
                        fragment,
                        site,
                        category,
                        onComplete,
                        siteError,
                    )
                }
            }
        }

    /**
     * On success, the category opens in search through pendingAction, that is, at the next full
     * component setup.
     */
    private val onSiteCategoryLoaded: (
        fragment: PTRMapWidgetFragment,
        site: Site,
        category: PoiCategory,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        error: PTRBaseError?,
    ) -> Unit = { fragment, site, category, onComplete, error ->
        if (error == null) {
            // Stored instead of run, so search opens only after the components exist.
            fragment.pendingAction = {

                openCategorySearch( fragment, site, category )

            }
            // Listeners hear that loading ended before the caller is completed.
            fragment.advertise { listener -> notifyCategoryShown(listener) }
            // onComplete(null) runs through the background executor.
            fragment.executor.runOnBackground(Runnable { onComplete(null) })
        } else {
            onComplete(error)
        }
    }

    private fun openCategorySearch(
        fragment: PTRMapWidgetFragment,
        site: Site,
        category: PoiCategory
    ) {
        // Opens the category in the search fragment; nothing happens without search.
        fragment.searchFragment?.onCategoryClicked(
            site,
            category
        )
    }

    /**
     * Marks interaction and clears the cancel flags, then checks that site, category and no error
     * are all present.
     */
    private val onCategoryLoaded: (
        fragment: PTRMapWidgetFragment,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        retry: () -> Unit,
    ) -> Unit =
        { fragment, site, category, error, onComplete, animationType, retry ->
            fragment.userInteractionOccurred = true
            fragment.resetOnStartProperties()
            if (site == null || category == null || error != null) {
                // The cause falls back to CouldntFetchCategory.
                val cause = error?.cause ?: ErrorCause.CouldntFetchCategory
                val uiError = PTRUIError(cause)
                uiError.errorIntent = ErrorIntent.SHOW_CATEGORY
                uiError.setAsShowApiError(
                    if(site == null)  SHOW_API_STAGES.Site else SHOW_API_STAGES.Category ,
                    retry,
                )
                val errorToNotify = PTRError.NoPoiCategory
                errorToNotify.ptrUIError = uiError
                fragment.notifyCameraResult(errorToNotify, onComplete)
            } else {
                // On success, the site is shown, and onCategoryPlayed continues.
                fragment.showSiteWithRetry(site, animationType, retry) { siteError ->
                    onCategoryPlayed(fragment, onComplete, retry, site, category, siteError)
                }
            }
        }

    private fun onCategoryPlayed(
        fragment: PTRMapWidgetFragment,
        onComplete: (error: PTRBaseError?) -> Unit,
        retry: () -> Unit,
        site: Site,
        category: PoiCategory,
        siteError: PTRBaseError?
    ) {
        // On error the failure is reported and the method returns, so no pending action is set
        // and onComplete is not called again.
        if (siteError != null) {
            val errorToNotify = PTRError.NoSite
            val uiError = PTRUIError(siteError.cause)
            uiError.errorIntent = ErrorIntent.SHOW_CATEGORY
            uiError.setAsShowApiError ( SHOW_API_STAGES.Category, retry )
            errorToNotify.ptrUIError = uiError
            fragment.notifyCameraResult(errorToNotify, onComplete)
            return
        }
        // The category opens in search at the next full component setup.
        fragment.pendingAction = { onCategoryClicked(fragment, site, category) }
        fragment.advertise { listener -> notifyCategoryShownOnSite(listener) }
        // The caller completes off the current thread.
        fragment.executor.runOnBackground(Runnable { onComplete(null) })
    }

    /**
     * Records the site at once; the category decision waits in mapLoadedTasks.
     */
    private val onSiteFetchedForCategory: (
        fragment: PTRMapWidgetFragment,
        onComplete: (
            error: PTRBaseError?,
        ) -> Unit,
        animationType: PTRMapAnimationType,
        siteInternalIdentifier: Int,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?,
    ) -> Unit =
        { fragment, onComplete, animationType, siteInternalIdentifier, site, category, error ->
            fragment.updateLocation(site)
            fragment.mapLoadedTasks.handle {
                // Passes everything on to showCategoryAfterSiteFetch.
                showCategoryAfterSiteFetch(
                    fragment,
                    site,
                    category,
                    error,
                    onComplete,
                    animationType,
                    siteInternalIdentifier,
                )
            }
        }

    private fun showCategoryAfterSiteFetch(
        fragment: PTRMapWidgetFragment,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?,
        onComplete: (error: PTRBaseError?) -> Unit,
        animationType: PTRMapAnimationType,
        siteInternalIdentifier: Int,
    ) {
        // Marks interaction and clears the cancel flags first.
        fragment.userInteractionOccurred = true
        fragment.resetOnStartProperties()
        // The retry shows only the site, by internal id.
        val retry = { showSiteNow(fragment, siteInternalIdentifier, animationType, onComplete.asMessageCallback()) }
        // Site, category and no error are all needed.
        if (site != null && category != null && error == null) {
            fragment.showSiteWithRetry(site, animationType, retry) { siteError ->
                onCategoryPlayed(
                    fragment,
                    onComplete,
                    retry,
                    site,
                    category,
                    siteError,
                )
            }
        } else {
            // The cause falls back to CouldntFetchCategory, and the stage is Site when no site was
            // found.
            val cause = error?.cause ?: ErrorCause.CouldntFetchCategory
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_CATEGORY
            uiError.setAsShowApiError(
                if(site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Category,
                retry,
            )
            val errorToNotify = PTRError.NoPoiCategory
            errorToNotify.ptrUIError = uiError
            fragment.notifyCameraResult(errorToNotify, onComplete)
        }
    }

    private fun showPathWhenReady(path: Path, poi: Poi) {
        // The route summary waits in pathTasks.
        pathTasks.handle { showRouteSummaryForPath(this, path, poi) }
    }

    /**
     * Tells MapWidgetEventsListener instances that path finding is about to be dismissed.
     */
    private val notifyWillDismissPathfinding: (
        it: PTRListener,
    ) -> Unit = { (it as? MapWidgetEventsListener)?.onMapWidgetWillDismissPathfinding() }

    private fun runPathSessionResume(
        fragment: PTRMapWidgetFragment,
        pathSession: PathSession,
    ) {

        // Continues a path session through startNavigation(session).
        fragment.startNavigation(pathSession)
    }

    private fun launchResolution(
        fragment: PTRMapWidgetFragment,
        exception: ResolvableApiException?,
    ) {
        // A null exception does nothing.
        if (exception != null) {
            val launcher = fragment.resolutionLauncher
            val resolution: PendingIntent = exception.resolution
            launcher.launch(IntentSenderRequest.Builder(resolution).build())
        }
    }

    private fun notifyPathFailure(
        uiError: PTRUIError,
        it: PTRListener,
    ) {
        // Only MapWidgetEventsListener instances receive the path-failure reason, carrying the UI
        // error.
        val listener = it as? MapWidgetEventsListener
        if (listener != null) {
            // The reason object comes from PTRError.getPathFailureReason.
            val pathFailureReason = PTRError.getPathFailureReason()
            pathFailureReason.ptrUIError = uiError
            listener.onFailure(pathFailureReason)
        }
    }

    private var isReady = false

    // ------------------- Listeners Handling ----------------------

    private fun setPoiLoadingIfPoi(
        thisRun: LocationAware,
        binding: FragmentMapWidgetBinding,
        listener: PTRListener
    ) {
        // Only POI targets put the details view into its loading state.
        if (thisRun !is Poi) {
            return
        }
        when (listener) {
            is PoiDetailEventsListener -> {
                listener.setLoading(binding.poiDetailsView, isLoading = true)
            }
        }
    }

    // --------------- Start navigation --------------------

    private fun onPathSessionResult(
        fragment: PTRMapWidgetFragment,
        onStartNavigationResult: ((infoMessage: String?) -> Unit)?,
        locationAware: LocationAware,
        binding: FragmentMapWidgetBinding,
        error: PTRBaseError?,
        pathSession: PathSession?
    ) {
        // navigationCancelled is read first, so a cancel wins over any result.
        when {

            // In case the navigation hasn't been cancelled in the meantime, start the navigation session.
            !navigationCancelled -> {
                // Notify the listeners that pathfinding has finished.
                fragment.advertise { notifyPoiLoadingState(locationAware, binding, it) }

                when {

                    // If an error occurred while calculating the navigation path, handle it,
                    // report it with the callback and notify that the navigation process has ended.
                    error != null -> {
                        // Handle the error, retrying starts the navigation again.
                        handlePathSessionError(error) { fragment.startNavigation(locationAware, onStartNavigationResult) }
                        // Notify that the pathfinding/initial part of navigation has ended, but also report the error.
                        onStartNavigationResult?.invoke(error.message)
                        // Both flags are cleared, so a retry from the error dialog can start a new
                        // calculation.
                        isCalculatingNavigation.set(false)
                        isNavigating = false
                    }

                    // If the navigation session was started normally, do the necessary:
                    // Callback that navigation was calculated successfully (error == null).
                    // Notify that the navigation process has ended.
                    else -> {
                        // The session is applied later, on the UI thread.
                        uiExecutor.runOnUiThread { applyNavigationSession(fragment, pathSession, binding) }

                        // The caller hears success right after the post, before
                        // applyNavigationSession has run.
                        onStartNavigationResult?.invoke(null)
                        isCalculatingNavigation.set(false)
                    }
                }
            }

            // In case the navigation has been cancelled at some point, notify that the pathfinding/initial part of navigation has ended.
            else -> {
                // The caller receives "pathfinding cancelled".
                isCalculatingNavigation.set(false)
                isNavigating = false
                onStartNavigationResult?.invoke("pathfinding cancelled")
            }
        }
    }

    private fun applyNavigationSession(
        fragment: PTRMapWidgetFragment,
        pathSession: PathSession?,
        binding: FragmentMapWidgetBinding
    ) {
        // navigationCancelled is checked again on the UI thread, because a cancel can happen
        // between the post and this run.
        when {

            // In case the navigation hasn't been cancelled in the meantime, start the navigation session.
            !navigationCancelled -> {
                // A null session does nothing here.
                if (pathSession != null) {
                    // Hide the Quick Access POIs.
                    fragment.mapFragment?.hideQuickAccessPois()
                    // Hide the mark my car sheet in case it's being shown.
                    binding.markMyCarSheet.hide()
                    // Start the navigation session.
                    fragment.startNavigation(pathSession)
                    // Hide SearchFragment if it's visible from before.
                    searchFragment?.hide()
                    // Mark the navigation as in progress.
                    isNavigating = true
                }
            }

            // In case the navigation has been cancelled at some point, do nothing.
            else -> {
                // Logs and clears the calculation flag.
                Plog.v("Navigation cancelled - will not set path session")
                isCalculatingNavigation.set(false)
            }
        }
    }

    private fun setPoiDetailsLoading(
        binding: FragmentMapWidgetBinding,
        listener: PTRListener
    ) {
        // Only PoiDetailEventsListener instances enter the loading state.
        when (listener) {
            is PoiDetailEventsListener -> listener.setLoading(binding.poiDetailsView, isLoading = true)
        }
    }


    // ---------------- Directions ------------

    // Called once the path to the POI has been calculated for the directions.
    // Records the directions event, then either handles the error or shows the route summary.
    private fun onDirectionsPathReady(
        poi: Poi,
        fragment: PTRMapWidgetFragment,
        binding: FragmentMapWidgetBinding,
        error: PTRBaseError?,
        path: Path?
    ) {
        // Record get directions event
        notifyGetDirectionsEvent(Pointr.getPointr()?.positionManager?.currentCalculatedLocation, poi, path)

        // Notify the listeners that the path calculation has finished.
        fragment.advertise { notifyPoiDetailsLoadingState(binding, it) }

        // On an error, the retry recalculates the route summary for the same POI.
        if (error != null) {
            handlePathSessionError(error) {
                fragment.calculateRouteSummaryForPoi(poi)
            }
            // routeCancelled is set and the flag cleared, so a retry can start again.
            Plog.e(error.message)
            // routeCancelled is set so that a result still in flight does not show.
            routeCancelled = true
            isCalculatingNavigation.set(false)
        } else {
            // The route summary decision runs on the UI thread.
            uiExecutor.runOnUiThread {
                onRouteSummaryPathReady(fragment, path, poi)
            }
        }
    }

    // Either the route has been cancelled, and the route summary is not shown, or there is a path and it is shown.
    private fun onRouteSummaryPathReady(fragment: PTRMapWidgetFragment, path: Path?, poi: Poi) {
        when {

            // Checked first, so a cancel wins even when a valid path arrived. Every branch clears
            // isCalculatingNavigation, so a new calculation can start whichever way this ends.
            routeCancelled -> {
                // A cancelled route leaves the summary closed.
                Plog.v("Cancelled route - will not show RouteSummary")
                fragment.isCalculatingNavigation.set(false)
            }

            // A path opens the summary, hides search and clears the flag.
            path != null -> {
                // Show the path on the poi on the map
                showRouteSummaryForPath(fragment, path, poi)

                // Hide SearchFragment if it's visible from before.
                searchFragment?.hide()

                fragment.isCalculatingNavigation.set(false)
            }

            // If there is no path, go back to the last active search state.
            else -> {
                searchFragment?.redirectToLastActiveState()
                fragment.isCalculatingNavigation.set(false)
            }
        }
    }

    private fun reportMapViewBindingNull(onFocusResult: ((PTRBaseError?) -> Unit)?) {
        // Reports MapViewBindingNull to the focus callback.
        val error = PTRBaseError(ErrorCause.MapViewBindingNull)
        onFocusResult?.invoke(error)
    }

    // --------------------- Focus ---------------------

    private fun animateToPoiOnLevel(
        fragment: PTRMapWidgetFragment,
        poiDetailsModel: PoiDetailsModel,
        animate: Boolean,
        onViewBoxUpdated: ((PTRBaseError?) -> Unit)?,
        level: Level,
        messageTag: String?
    ) {

        // The camera animation starts before the level change is announced. Without a callback,
        // errors are only logged.
        fragment.mapFragment?.animateMapViewToPoi(
            poiDetailsModel.poi,
            animate,
            onFinished = onViewBoxUpdated ?: { error -> if (error != null) Plog.w(error.message) }
        )

        // Switch the PTRMapView underlying floor/level to the one of the POI
        fragment.mapFragment?.mapEventsWorker?.notifyLevelChanged(level, false)
    }

    private fun onPoiFocusResult(
        fragment: PTRMapWidgetFragment,
        poi: Poi,
        maxAnimationDuration: Double,
        onFocusResult: ((PTRBaseError?) -> Unit)?,
        error: PTRBaseError?
    ) {
        // Errors reach onFocusResult from executorService.
        when (error != null) {
            true -> {
                fragment.executorService.submit {
                    invokeErrorCallback(onFocusResult, error)
                }
            }
            else -> {
                // Without a map fragment, nothing happens and the callback is not called.
                mapFragment?.let {
                    val coordinates = poi.location
                    // The tilt comes from quickAccessTiltAngleInDegrees, or 45 degrees.
                    val defaultTiltDegrees = getUserInterfaceConfiguration()?.quickAccessTiltAngleInDegrees?.toDouble() ?: 45.0
                    val callback: ((PTRBaseError?) -> Unit) = { internalError -> submitErrorCallback(fragment, onFocusResult, internalError) }
                    // maxAnimationDuration is passed as the zoom. It carries the building zoom
                    // computed in focusMapOnPoiWithTiltedMap. The focus is not animated.
                    it.focus(
                        coordinates.lat,
                        coordinates.lon,
                        tilt = defaultTiltDegrees,
                        zoom = maxAnimationDuration,
                        animated = false,
                        onFocusFinshed = callback)
                }
            }
        }
    }

    private fun invokeErrorCallback(onFocusResult: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
        onFocusResult?.invoke(error)
    }

    private fun submitErrorCallback(fragment: PTRMapWidgetFragment, onFocusResult: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
        // Delivers the focus result from executorService.
        fragment.executorService.submit { invokeFocusCallback(onFocusResult, error) }
    }

    private fun showPoiDetailsOnMap(
        fragment: PTRMapWidgetFragment,
        binding: FragmentMapWidgetBinding,
        poiDetailsModel: PoiDetailsModel,
        animate: Boolean,
        poiEventOrigin: PTRPoiEventOrigin
    ) {
        // Hide SearchFragment if it's visible from before.
        searchFragment?.hide()
        // Set the model to the poi details layout and show it.
        fragment.advertiseSetRichModelAndShow(binding.poiDetailsView, poiDetailsModel, animate, poiEventOrigin)

        // Unhighlight the previous Poi (if any).
        val previousPoi = mapFragment?.highlightedPoi
        // Removes the previous highlight before highlighting the new POI.
        if (previousPoi != null) {
            fragment.mapFragment?.unhighlightPoi(previousPoi)
        }

        val poiToHighlight = poiDetailsModel.poi

        // The POI from the details model is highlighted.
        fragment.mapFragment?.highlightPoi(poiToHighlight)
    }

    private fun setPoiModelAndShow(
        poiDetailsView: PoiDetailsView,
        poiDetailsModel: PoiDetailsModel,
        animate: Boolean,
        poiEventOrigin: PTRPoiEventOrigin,
        it: PTRListener
    ) {
        // A PoiDetailEventsListener receives setModelAndShowWithOrigin and then setModelAndShow,
        // in that order.
        val listener = it as? PoiDetailEventsListener
        listener?.setModelAndShowWithOrigin(poiDetailsView, poiDetailsModel, animate, poiEventOrigin)

        // The second call repeats the model without the origin.
        when (it) {
            is PoiDetailEventsListener -> it.setModelAndShow(poiDetailsView, poiDetailsModel, animate)
        }
    }

    private fun focusOnPoiByAnimation(
        animationType: PTRMapAnimationType,
        fragment: PTRMapWidgetFragment,
        poiDetailsModel: PoiDetailsModel,
        onPoiSelected: ((PTRBaseError?) -> Unit)?,
        animate: Boolean
    ) {
        // flyOver uses the tilted focus, and the animate flag is not used on that path. Other
        // animations use the standard focus, with animate as zoomToDefault.
        when (animationType) {
            PTRMapAnimationType.flyOver -> {
                fragment.focusMapOnPoiWithTiltedMap(poiDetailsModel.poi, onPoiSelected)
            }
            else -> {
                fragment.focusMapOnPoi(
                    poiDetailsModel = poiDetailsModel,
                    zoomToDefault = animate,
                    onComplete = onPoiSelected
                )
            }
        }
    }

    // Start and stop loading. When we're loading and we have selected a POI it's the PoiDetailsView's responsibility.
    private fun updateLoadingState(fragment: PTRMapWidgetFragment, binding: FragmentMapWidgetBinding, isLoading: Boolean) {
        // Disable the bottom button of poi details view (if any).
        fragment.advertise { setBottomButtonEnabledIfPoi(binding, isLoading, it) }

        // Disable the bottom button of the route summary view.
        binding.routeSummaryView.setBottomButtonEnabled(isEnabled = !isLoading)

        // Show/hide the loading layout.
        when {

            // If the loading view is disabled in the configuration, don't do anything.
            widgetConfiguration?.isLoadingViewEnabled == false && isLoading == true -> {
                // This branch needs isLoading to be true, so a call with false always reaches the
                // else branch and the done-loading handling below.
                return
            }

            // Else, show the loading view.
            else -> {
                // Apply the theme colors to the loading screen views.
                binding.loader.setBackgroundColor(theme.backgroundColor.v1000)
                // Theme colors are applied to the loader on every call.
                binding.cardView.setCardBackgroundColor(theme.backgroundColor.v1000)
                binding.loaderExitButton.backgroundTintList = ColorStateList.valueOf(theme.foregroundColor.v500)
                binding.loaderExitButton.setTextColor(theme.foregroundColor.v100)
                // The loader's visibility follows isLoading.
                binding.loader.setViewVisible(visible = isLoading)
            }
        }

        // When done loading, also hide the onboarding screen.
        // Show the focus on the selected poi if there is any.
        if (!isLoading) {
            fragment.mapWidgetBinding?.onboardingLoadingScreen?.visibility = View.GONE
            when {
                // POI details take precedence over the route summary for the focus.
                binding.poiDetailsView.isExpandedOrPeeking -> {
                    binding.poiDetailsView.poiDetailsModel?.let { fragment.focusMapOnPoi(it) }
                }
                // Uses the route summary's POI when its view is expanded or peeking.
                binding.routeSummaryView.isExpandedOrPeeking -> {
                    // Focus the map on the poi stored in the route summary model.
                    val routePoi = binding.routeSummaryView.routeSummaryModel.poi

                    routePoi?.let {
                        fragment.mapFragment?.animateMapViewToPoi(it) { error -> if (error != null) Plog.w(error.message) }
                    }
                }
            }
        }
    }

    private fun setBottomButtonEnabledIfPoi(binding: FragmentMapWidgetBinding, isLoading: Boolean, it: PTRListener) {
        // The bottom button of the details view is enabled only when not loading.
        val listener = it as? PoiDetailEventsListener
        listener?.setBottomButtonEnabled(binding.poiDetailsView, isEnabled = !isLoading)
    }

    //========================================
    // Exit and info button handling
    //========================================

    private fun handleInfoClick(fragment: PTRMapWidgetFragment, binding: FragmentMapWidgetBinding, view: View?) {
        // Despite its name, it notifies ExitButtonEventsListener instances with the exit button.
        fragment.advertise { notifyExitButtonClicked(fragment, binding, it) }
    }

    private fun notifyExitButtonClicked(fragment: PTRMapWidgetFragment, binding: FragmentMapWidgetBinding, it: PTRListener) {
        val listener = it as? ExitButtonEventsListener
        listener?.onExitClicked(fragment, binding.exitButton)
    }

    private fun configureInfoButton(binding: FragmentMapWidgetBinding, fragment: PTRMapWidgetFragment) {
        // Visibility and enablement use the same lookup: the widget configuration, then the UI
        // configuration, then true.
        val isInfoButtonVisible = widgetConfiguration?.isInfoButtonEnabled ?: (getUserInterfaceConfiguration()?.isInfoButtonEnabled ?: true)
        binding.infoButton.setViewVisible(visible = isInfoButtonVisible)

        // Evaluates the same expression again for enablement.
        val isInfoButtonEnabled = widgetConfiguration?.isInfoButtonEnabled ?: (getUserInterfaceConfiguration()?.isInfoButtonEnabled ?: true)

        // Disabled: the button is hidden and has no click handling.
        if (!isInfoButtonEnabled) return

        // Setup internal events handling
        infoButtonEventsHandler = infoButtonEventsHandler ?: InfoButtonEventsHandler()

        // A default InfoButtonEventsHandler is created above when none was set. Taps then reach
        // InfoButtonEventsListener instances.
        with(binding.infoButton) {

            setViewVisible(visible = true)

            // The click goes to onInfoButtonClick with this binding.
            setOnClickListener { fragment.onInfoButtonClick(binding, it) }
        }
    }


    private fun configureWidget(
        ptrMapWidgetFragment: PTRMapWidgetFragment,
        ptrMapWidgetConfiguration: PTRMapWidgetConfiguration,
        fragmentMapWidgetBinding: FragmentMapWidgetBinding
    ) {
        // When the rating popup qualifies, a toast hide is scheduled one minute later.
        if (ptrMapWidgetFragment.shouldShowRatingPopup()) {
            ptrMapWidgetFragment.scheduleDelayedHide()
        }

        // The enabled button becomes trackingModeButton; a disabled one is made INVISIBLE.
        if (ptrMapWidgetConfiguration.isMapTrackingModeButtonEnabled) {
            trackingModeButton = fragmentMapWidgetBinding.mapTrackingModeChangeButton
            trackingModeButton?.setComponentEnabled(true)
        } else {
            fragmentMapWidgetBinding.mapTrackingModeChangeButton.visibility = View.INVISIBLE
        }

        // A new TrackingModeManager replaces the worker on every configureWidget run.
        if (ptrMapWidgetConfiguration.isMapTrackingModeHandlerEnabled) {
            this.trackingModeEventsHandler = this.trackingModeEventsHandler ?: TrackingModeEventsHandler(ptrMapWidgetFragment)
            // The manager is created with this fragment.
            this.mapFragment?.trackingModeWorker = TrackingModeManager(ptrMapWidgetFragment)
        }

        // POI details are shown and configured only when enabled. The handler is kept if one was
        // supplied.
        if (ptrMapWidgetConfiguration.isPoiDetailViewEnabled) {
            fragmentMapWidgetBinding.poiDetailsView.visibility = View.VISIBLE
            // The view receives the whole configuration.
            fragmentMapWidgetBinding.poiDetailsView.setWidgetConfig(ptrMapWidgetConfiguration)
            poiDetailEventsHandler = this.poiDetailEventsHandler ?: PoiDetailsEventsHandler(ptrMapWidgetFragment)
        } else {
            fragmentMapWidgetBinding.poiDetailsView.visibility = View.GONE
        }

        // Mark-my-car shows the sheet, creates default handlers, adds the car to the map and
        // styles the button.
        if (ptrMapWidgetConfiguration.isMarkMyCarEnabled) {
            val markMyCarBottomSheet = fragmentMapWidgetBinding.markMyCarSheet
            markMyCarBottomSheet.visible()
            markMyCarEventsHandler = this.markMyCarEventsHandler ?: MarkMyCarDetailsEventsHandler(ptrMapWidgetFragment)
            markMyCarButtonEventsHandler = this.markMyCarButtonEventsHandler ?: MarkMyCarButtonEventsHandler()
            // The saved car is drawn on the map.
            fragmentMapWidgetBinding.markMyCarSheet.addCarOnMap()
            val markMyCarButton = fragmentMapWidgetBinding.markMyCarButton
            // The button colors come from PTRTheme's defaults, not from theme.
            markMyCarButton.setBackgroundTintList(ColorStateList.valueOf(PTRTheme.defaultBackgroundColor.baseColor))
            markMyCarButton.setImageTintList(ColorStateList.valueOf(PTRTheme.defaultThemeColor.v800))
            // Taps reach MarkMyCarButtonEventsListener instances.
            markMyCarButton.setOnClickListener { view -> ptrMapWidgetFragment.onMarkMyCarButtonClick(ptrMapWidgetFragment, fragmentMapWidgetBinding, view) }
        }

        // The route summary handler is created whatever the configuration says; the view's
        // visibility is set below.
        this.routeSummaryEventsHandler = this.routeSummaryEventsHandler ?: RouteSummaryEventsHandler(ptrMapWidgetFragment)
        // Path finding gets a new PathMapRenderer, default handlers and the path view. Footer and
        // header follow their own flags.
        if (ptrMapWidgetConfiguration.isPathFindingEnabled) {
            // The renderer is created with this fragment and enabled.
            this.mapFragment?.pathWorker = PathMapRenderer(ptrMapWidgetFragment)
            this.mapFragment?.pathWorker?.enable()
            this.pathFindingEventsHandler = this.pathFindingEventsHandler ?: PathFindingEventsHandler(ptrMapWidgetFragment)
            this.pathUpdatesEventsHandler = this.pathUpdatesEventsHandler ?: PathUpdatesEventHandler(ptrMapWidgetFragment)
            fragmentMapWidgetBinding.pathFindingView.visibility = View.VISIBLE
            // The footer shows only when isRouteFooterViewEnabled is set.
            fragmentMapWidgetBinding.pathFindingView.binding.footerView.visibility =
                if (ptrMapWidgetConfiguration.isRouteFooterViewEnabled) View.VISIBLE else View.GONE
            // The header's accent flag and icons are copied only when the configuration sets them.
            fragmentMapWidgetBinding.pathFindingView.binding.headerView.visibility =
                if (ptrMapWidgetConfiguration.isRouteHeaderViewEnabled) {
                    // A null accent flag leaves the header's own value.
                    ptrMapWidgetConfiguration.isNavigationHeaderThemeAccentColorEnabled?.let {
                        fragmentMapWidgetBinding.pathFindingView.binding.headerView.isNavigationHeaderThemeAccentColorEnabled = it
                    }
                    ptrMapWidgetConfiguration.navigationHeaderUserIcon?.let {
                        fragmentMapWidgetBinding.pathFindingView.binding.headerView.progressIcon = it
                    }
                    ptrMapWidgetConfiguration.navigationHeaderDestinationIcon?.let {
                        fragmentMapWidgetBinding.pathFindingView.binding.headerView.destinationIcon = it
                    }
                    View.VISIBLE
                } else View.GONE
            // The path view receives the advertiser weakly.
            fragmentMapWidgetBinding.pathFindingView.advertiser = WeakReference(advertiser)
        } else {
            fragmentMapWidgetBinding.pathFindingView.visibility = View.GONE
        }

        // The route summary always learns whether path finding is enabled, even when it is hidden.
        fragmentMapWidgetBinding.routeSummaryView.updatePathFindingStatus(ptrMapWidgetConfiguration.isPathFindingEnabled)
        // An enabled summary gets weak references to the advertiser and the widget.
        if (ptrMapWidgetConfiguration.isRouteSummaryEnabled) {
            fragmentMapWidgetBinding.routeSummaryView.visibility = View.VISIBLE
            fragmentMapWidgetBinding.routeSummaryView.advertiser = WeakReference(advertiser)
            fragmentMapWidgetBinding.routeSummaryView.ptrMapWidgetFragment = WeakReference(ptrMapWidgetFragment)
        } else {
            fragmentMapWidgetBinding.routeSummaryView.visibility = View.GONE
        }

        // With location disabled, the tracking-mode button stays INVISIBLE.
        if (!ptrMapWidgetConfiguration.isLocationEnabled) {
            fragmentMapWidgetBinding.mapTrackingModeChangeButton.visibility = View.INVISIBLE
        }

        // The level selector gets the advertiser and a default handler, or is hidden.
        if (ptrMapWidgetConfiguration.isBuildingLevelSelectorEnabled) {
            fragmentMapWidgetBinding.levelSelectorView.advertiser = WeakReference(this.advertiser)
            levelSelectorEventsHandler = this.levelSelectorEventsHandler ?: LevelSelectorEventsHandler(ptrMapWidgetFragment)
        } else {
            fragmentMapWidgetBinding.levelSelectorView.showLevelSelectorView(false)
        }

        // A new SearchFragment is added every time this runs, with weak references back to the
        // widget and the advertiser, and then hidden.
        if (ptrMapWidgetConfiguration.isSearchEnabled) {
            // The new fragment replaces the searchFragment reference.
            val searchFragment = SearchFragment()
            this.searchFragment = searchFragment
            searchFragment.ptrMapWidget = WeakReference(ptrMapWidgetFragment)
            searchFragment.advertiser = WeakReference(advertiser)
            // Added to searchFragmentHolder through the child fragment manager, allowing state
            // loss.
            ptrMapWidgetFragment
                .childFragmentManager
                .beginTransaction()
                .add(R.id.searchFragmentHolder, searchFragment)
                .commitAllowingStateLoss()
            this.searchEventsHandler = this.searchEventsHandler ?: SearchEventsHandler(ptrMapWidgetFragment)
            // Search starts hidden.
            searchFragment.hide()
        } else {
            // Without search, the bottom margin is set to zero.
            ptrMapWidgetFragment.setComponentContainerBottomMargin(0)
        }

        // Last step: show work queued in pendingTasks runs now that every component exists.
        ptrMapWidgetFragment.pendingTasks.runPendingOperations()
    }

    private fun showErrorDialog(
        ptrMapWidgetFragment: PTRMapWidgetFragment,
        ptrError: PTRError,
        okDialogButtonModel: PTRDialog.PtrDialogButtonModel? = null,
        secondaryDialogButtonModel: PTRDialog.PtrDialogButtonModel? = null
    ) {
        // The fragment is held weakly while the dialog is built.
        val weakReference = WeakReference(ptrMapWidgetFragment)
        weakReference.get()?.context?.let { context ->
            val error = ptrError.ptrUIError?.toPTRDialogModel(context) ?: run {
                val imageId = ptrError.getImageId()
                val title = weakReference.get()?.context?.ptrString(ptrError.getTitleId())
                val message = weakReference.get()?.context?.ptrString(ptrError.getMessageId())
                // The UI error's own model wins. Otherwise the error's image, title and message
                // ids are used, with an OK button that only dismisses, unless the caller passed
                // buttons.
                val okButton = okDialogButtonModel ?: PTRDialog.PtrDialogButtonModel(
                    weakReference.get()?.context?.ptrString(com.brabevel.core.R.string.ok),
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                    }
                )
                PTRDialog.PtrDialogModel(
                    iconDrawableResId = imageId,
                    bigTextString = title,
                    smallTextString = message,
                    primaryButton = okButton,
                    secondaryButton = secondaryDialogButtonModel,
                    errorCode = ptrError.ptrUIError?.getErrorCode()
                )
            }
            // Replaces the widget's dialog.
            ptrMapWidgetFragment.dialog?.dismiss()
            ptrMapWidgetFragment.dialog = PTRDialog(context, error)

            // Shown only while the activity is at least RESUMED.
            weakReference.get()?.activity?.lifecycle?.currentState?.let {
                if (it.isAtLeast(Lifecycle.State.RESUMED)) {
                    ptrMapWidgetFragment.dialog?.show()
                }
            }
        }
    }

    private fun showUiErrorDialog(
        ptrMapWidgetFragment: PTRMapWidgetFragment,
        ptrUIError: PTRUIError
    ) {
        // The fragment is held weakly while the dialog is built.
        val weakReference = WeakReference(ptrMapWidgetFragment)

        weakReference.get()?.context?.let { context ->
            ptrMapWidgetFragment.dialog?.dismiss()
            // The Classic type gives a PTRDialog; any other type gives a PTRSteppedWarningDialog.
            ptrMapWidgetFragment.dialog = if (ptrUIError.dialogType == PTRUIDialogType.Classic) {
                PTRDialog(context, ptrUIError.toPTRDialogModel(context))
            } else {
                PTRSteppedWarningDialog(context, ptrUIError)
            }

            // Shown only while RESUMED.
            weakReference.get()?.activity?.lifecycle?.currentState?.let {
                if (it.isAtLeast(Lifecycle.State.RESUMED)) {
                    ptrMapWidgetFragment.dialog?.show()
                    // The non-cancelable flags are applied after show(), and only when the dialog
                    // was shown.
                    ptrMapWidgetFragment.dialog?.setCanceledOnTouchOutside(false)
                    ptrMapWidgetFragment.dialog?.setCancelable(false)
                }
            }
        }
    }

    private fun updateDataLoadToast(
        state: PtrDataLoadState,
        ptrMapWidgetFragment: PTRMapWidgetFragment
    ) {
        // Each state dismisses the other two toasts and queues its own.
        val message = when (state) {
            // PREPARING: the preparing-content toast, with a duration of 30 000 ms and priority
            // 10.
            PtrDataLoadState.PREPARING -> {
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.lazyToastMessageModel.value
                )
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.createUpToDateToast()
                )
                // The PREPARING state queues the preparing-content toast.
                ptrMapWidgetFragment.lazyLocationOffToast.value
            }
            // UPDATING: the map-is-loading toast.
            PtrDataLoadState.UPDATING -> {
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.lazyLocationOffToast.value
                )
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.createUpToDateToast()
                )
                ptrMapWidgetFragment.lazyToastMessageModel.value
            }
            // UPTO_DATE: a newly built up-to-date toast.
            PtrDataLoadState.UPTO_DATE -> {
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.lazyToastMessageModel.value
                )
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.lazyLocationOffToast.value
                )
                ptrMapWidgetFragment.createUpToDateToast()
            }
        }
        // Queues the chosen toast.
        ptrMapWidgetFragment.queueToastMessageModel(message)
    }

    // After a fly-over animation the overlay is shown and faded out; otherwise it is hidden.
    private fun updateLoadingOverlay(ptrMapWidgetFragment: PTRMapWidgetFragment) {
        // Without a cloud view, nothing happens.
        val clContainer = ptrMapWidgetFragment.mapWidgetBinding?.cloudView ?: return
        // Reads animationType, set by the public show calls.
        if (ptrMapWidgetFragment.animationType == PTRMapAnimationType.flyOver) {
            ptrMapWidgetFragment.setLoading(false)
            clContainer.visibility = View.VISIBLE
            clContainer.alpha = 1f
            clContainer.animate().also { viewPropertyAnimator ->
                viewPropertyAnimator.alpha(0f)
                // Fades out over 2000 ms.
                viewPropertyAnimator.duration = 2000
                viewPropertyAnimator.start()
            }
        } else {
            // Any other animation just hides the overlay.
            clContainer.visibility = View.GONE
        }
    }

    private fun handleBluetoothPermission(
        ptrError: ErrorCause,
        ptrMapWidgetFragment: PTRMapWidgetFragment
    ) {
        // A missing permission opens the settings through ptrOpenLocationSettings.
        if (ptrError == ErrorCause.BluetoothPermissionsNotGranted) {
            if(ptrMapWidgetFragment.pointr?.permissionManager?.hasBluetoothPermission == false)
                ptrMapWidgetFragment.requireActivity().ptrOpenLocationSettings()
        } else if (ptrMapWidgetFragment.pointr?.permissionManager?.isBluetoothServicesEnabled() == false) {
            // Otherwise, Bluetooth is requested when it is disabled.
            ptrMapWidgetFragment.pointr?.permissionManager?.requestBluetoothService()
        }
    }

    private fun notifyListenerFailure(
        ptrError: PTRError,
        listener: PTRListener
    ) {
        (listener as? MapWidgetEventsListener)?.onFailure(ptrError)
    }

    private fun applyInsetMargins(view: View, insets: Insets) {
        // The cast throws ClassCastException if the view's params are not MarginLayoutParams. Left
        // and right margins are always applied.
        view.layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = insets.left
            rightMargin = insets.right
            // Bottom margin, header padding and top margins are applied only in full-screen mode.
            // Example: insets (0, 80, 0, 40) in full screen give a bottom margin of 40 and a
            // header top padding of 80.
            if (widgetConfiguration?.ptrMapWidgetDisplaySpecs?.isFullScreen == true) bottomMargin =
                insets.bottom
        }
        // In full screen, the top inset is passed to the header, the bottom container and the
        // banner.
        if (widgetConfiguration?.ptrMapWidgetDisplaySpecs?.isFullScreen == true) {
            mapWidgetBinding!!.pathFindingView.binding.headerView.updatePadding(
                top = insets.top
            )
            mapWidgetBinding!!.bottomViewsContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.top
            }
            mapWidgetBinding!!.bannerView.binding?.root?.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.top
            }
        }
    }


    private fun onToastMessageClicked(
        toastMessageModel: ToastMessageModel,
        view: View
    ) {
        // Taps on the toast reach ToastMessageEventsListener instances with the model.
        advertise {
            (it as? ToastMessageEventsListener)?.onToastMessageTapped(toastMessageModel)

        }
    }


    private fun emptyAction() {

    }

    private fun dismissToastAndClick(toastMessageModel: ToastMessageModel) {
        // Dismisses the toast, then clicks the tracking-mode button; without one, the click does
        // nothing.
        dismissToastMessage(toastMessageModel)
        trackingModeButton?.performClick()
    }

    private fun setBottomMargin(
        view: ViewGroup,
        newBottomMargin: Int,
        animate: Boolean = false,
        duration: Long = 200L,
        onAnimationEnd: (() -> Unit)? = null
    ) {

        // Start, top and end margins are kept; only the bottom margin changes.
        val startTopMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val startStartMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        val startEndMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0

        // Without animation, the margin is set and onAnimationEnd is called immediately.
        if (!animate) {
            view.setMargins(startStartMargin, startTopMargin, startEndMargin, newBottomMargin)
            onAnimationEnd?.invoke()
            return
        }

        // The animation starts from the current bottom margin.
        val startBottomMargin =
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        // Example: going from 0 to 240 over 200 ms sets each intermediate value on the view.
        val animator = AnimUtils.startIntAnimator(
            startBottomMargin, newBottomMargin,
            duration,
        ) { valueAnimator: ValueAnimator ->
            view.setMargins(startStartMargin, startTopMargin, startEndMargin, valueAnimator.animatedValue as Int)
        }
        // onAnimationEnd runs when the animator ends; if startIntAnimator returns null, it is
        // never called.
        animator?.doOnEnd {
            onAnimationEnd?.invoke()
        }

    }


    // region Listener notifications and small steps the show/route flows call

    private fun launchLocationResolution(exception: ResolvableApiException?) {
        // A null exception does nothing.
        exception ?: return
        resolutionLauncher.launch(IntentSenderRequest.Builder(exception.resolution).build())
    }

    /** A show step that failed on the map: its error goes through the widget's error handling. */
    internal fun notifyCameraResult(error: PTRError, onComplete: (PTRBaseError?) -> Unit) {
        // Every show-step failure goes through handleError.
        handleError(error, onComplete)
    }

    /** Shows the error's dialog (when it carries one) and completes with it. */
    private fun handleUiError(ptrError: PTRError, onComplete: (PTRBaseError?) -> Unit) {
        // A UI error is shown with its own dialog type; otherwise the generic dialog for the
        // PTRError is used.
        val uiError = ptrError.ptrUIError
        if (uiError != null) {
            showErrorDialog(uiError)
        } else {
            showErrorDialog(ptrError, null, null)
        }
        // The completion receives the UI error, or PointrNotRunning when there is none.
        onComplete(uiError ?: PTRBaseError(ErrorCause.PointrNotRunning))
    }

    /** End of the welcome/on-boarding step: the splash goes and the queued work runs. */
    private fun finishMapWidgetSetup(fragment: PTRMapWidgetFragment) {
        // The welcome dialog reference is dropped before the splash hides.
        welcomeDialog = null
        // hideSplashScreen then hands the on-boarding step to pendingTasks.
        hideSplashScreen(fragment)
    }



    // endregion

    /**
     * Glide listener for the app logo of a dialog: the loaded logo is set on the dialog's image
     * and the dialog is shown; when the logo can't be loaded, the default icon is used.
     */
    private open class DialogLogoListener(
        fragment: PTRMapWidgetFragment,
        private val dialog: Dialog,
        private val imageView: ImageView
    ) : RequestListener<Drawable> {
        /**
         * The fragment is held weakly, so a late Glide callback does not keep it alive.
         */
        private val fragmentRef = WeakReference(fragment)

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // On failure, the default icon is shown in its place, on the UI thread.
            Plog.w("App logo could not be loaded: ${e?.message}")
            // When the fragment is gone, nothing is shown.
            val fragment = fragmentRef.get() ?: return false
            fragment.uiExecutor.runOnUiThread {
                fragment.setImageViewAndShowDialog(dialog, imageView, R.drawable.default_icon)
            }
            // Returning false lets Glide continue its normal failure handling.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // The loaded logo goes into the dialog image, and the dialog is shown.
            fragmentRef.get()?.showImageDialog(dialog, imageView, resource)
            // Returning false lets Glide also deliver the resource to its target as usual.
            return false
        }
    }

    /**
     * Binds the welcome dialog's logo view.
     */
    private class OnBoardingLogoListener(fragment: PTRMapWidgetFragment, dialog: PTRWelcomeDialog) :
        DialogLogoListener(fragment, dialog, dialog.binding.welcomeLogo)

    /**
     * Binds the permission dialog's image view.
     */
    private class PermissionsDialogLogoListener(fragment: PTRMapWidgetFragment, dialog: PTROnBoardingDialog) :
        DialogLogoListener(fragment, dialog, dialog.binding.wayFinderImage)

    /**
     * Companion members are shared by every instance: the theme, the rating flag, the stored
     * dialogs and the scheduled task outlive any single fragment.
     */
    companion object {

        private fun PTRListener.dispatchLoadingStart() {
            (this as? MapWidgetEventsListener)?.onDidStartLoading()
        }

        private fun PTRListener.dispatchRouteLoadingStart() {
            (this as? MapWidgetEventsListener)?.onDidStartLoading()
        }

        private fun PTRListener.onMapLoadEnded() {
            (this as? MapWidgetEventsListener)?.onDidEndLoading(null)
        }

        private fun PTRListener.notifyToastMessage(toastMessageModel: ToastMessageModel) {
            (this as? ToastMessageEventsListener)?.onToastMessage(toastMessageModel)
        }

        private fun notifyDidStartLoading2(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun notifyDidStartLoading3(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun notifyLoadingStartedLast(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun notifyLevelChangedSafe(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun notifySiteTapped(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun notifyVisibleSitesChanged(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun notifyShowCategoryStarted(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun notifyLocationShowStarting(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun onShowBuildingStarted(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun onShowLevelByExternalIdStarted(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun onShowLevelByIdStarted(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun onShowPathFindingStarted(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun onShowPoiDetailsByExternalIdStarted(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun onShowPoiDetailsByIdStarted(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun onShowSiteByExternalIdStarted(listener: PTRListener) = notifyDidStartLoading(listener)

        private fun notifyLoadingFinished(listener: PTRListener) = notifyDidEndLoading(listener)

        private fun notifyLevelShown(listener: PTRListener) = notifyDidEndLoading(listener)

        private fun notifyLocationShown(listener: PTRListener) = notifyDidEndLoading(listener)

        private fun notifyCategoryShown(listener: PTRListener) = notifyDidEndLoading(listener)

        private fun notifyCategoryShownOnSite(listener: PTRListener) = notifyDidEndLoading(listener)

        private fun notifyRouteShown(listener: PTRListener) = notifyDidEndLoading(listener)

        private fun notifyPathShown(listener: PTRListener) = notifyDidEndLoading(listener)

        private fun onPathShown(listener: PTRListener) = notifyDidEndLoading(listener)

        private fun onPoiShown(listener: PTRListener) = notifyDidEndLoading(listener)

        private fun notifyPathFindingDidEndLoading(listener: PTRListener) = notifyDidEndLoading(listener)

        /** Loading ended with an error: the listeners hear its message; the retry stays with the caller. */
        private fun notifyLoadingFailed(error: PTRBaseError, retryAction: () -> Unit, listener: PTRListener) {
            // Logs the failure and ends loading with the error message; the retry is not passed to
            // the listener.
            Plog.v("Loading failed (${error.message}); retry is offered by the caller: $retryAction")
            (listener as? MapWidgetEventsListener)?.onDidEndLoading(error.message)
        }

        private fun notifyLoadingEnded2(error: PTRBaseError?, listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onDidEndLoading(error?.message)
        }

        private fun notifyMapLoadError(error: PTRBaseError, listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onDidEndLoading(error.message)
        }

        private fun notifyUiErrorEnded(error: PTRError, listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onFailure(error)
        }

        /**
         * Tells MapWidgetEventsListener instances that path finding is about to be dismissed, and
         * TrackingModeEventsListener instances that it stopped.
         */
        private fun notifyPathfindingDismissed(listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onMapWidgetWillDismissPathfinding()
            (listener as? TrackingModeEventsListener)?.handlePathFindingStopped()
        }

        /**
         * The start counterpart: willDisplayPathfinding, then handlePathFindingStarted.
         */
        private fun notifyNavigationStarted(binding: FragmentMapWidgetBinding, listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onMapWidgetWillDisplayPathfinding()
            (listener as? TrackingModeEventsListener)?.handlePathFindingStarted()
        }

        /**
         * Tells ToastMessageEventsListener instances that the toast was dismissed.
         */
        private fun notifyToastMessageDismissed(toastMessageModel: ToastMessageModel, listener: PTRListener) {
            (listener as? ToastMessageEventsListener)?.onToastMessageDismissed(toastMessageModel)
        }

        private fun notifyToastShown(toastMessageModel: ToastMessageModel, listener: PTRListener) {
            (listener as? ToastMessageEventsListener)?.onToastMessageShown(toastMessageModel)
        }

        private fun notifyPoiDetailsLoadingState(binding: FragmentMapWidgetBinding, listener: PTRListener) {
            (listener as? PoiDetailEventsListener)?.setLoading(binding.poiDetailsView, false)
        }

        private fun notifyPoiLoadingState(locationAware: LocationAware, binding: FragmentMapWidgetBinding, listener: PTRListener) {
            if (locationAware is Poi) (listener as? PoiDetailEventsListener)?.setLoading(binding.poiDetailsView, false)
        }

        private fun invokeNoLevelError(onComplete: ((PTRBaseError?) -> Unit)?) {
            onComplete?.invoke(PTRBaseError(ErrorCause.NoLevelForLocation))
        }

        private fun reportNoBuildingZoomLevel(onComplete: ((PTRBaseError?) -> Unit)?) {
            onComplete?.invoke(PTRBaseError(ErrorCause.NoBuildingZoomLevel))
        }

        private fun reportActivePathSessionError(onComplete: ((PTRBaseError?) -> Unit)?) {
            onComplete?.invoke(PTRBaseError(ErrorCause.ActivePathSession))
        }

        private fun reportMapViewBindingNullOnPoiClick(onComplete: ((PTRBaseError?) -> Unit)?) {
            onComplete?.invoke(PTRBaseError(ErrorCause.MapViewBindingNull))
        }

        private fun reportCouldntFetchPoi(onComplete: ((PTRBaseError?) -> Unit)?) {
            onComplete?.invoke(PTRBaseError(ErrorCause.CouldntFetchPoiDetails))
        }

        private fun invokeFocusCallback(onFocusResult: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
            onFocusResult?.invoke(error)
        }


        // Whether the rating popup is waiting for pathfinding to finish.
        internal var rateDialogPending = false


        /**
         * These live in the companion object, so one reference is shared by every instance of this
         * fragment and outlives any single one; a dialog stored here keeps its context reachable
         * until replaced or cleared when the view is destroyed.
         */
        private var welcomeDialog: PTRWelcomeDialog? = null

        /**
         * Kept here so handleOnboardingState, showOnPermissionsDialog and onDestroyView can
         * dismiss it.
         */
        private var onBoardingDialog: PTROnBoardingDialog? = null

        /**
         * Fields in order: the type key, the localized preparing text, the theme's base color, no
         * drawable, a duration of 30 000 ms, priority 10, and a final true flag.
         */
        private fun createPreparingToast(fragment: PTRMapWidgetFragment) = ToastMessageModel(
            "TOAST_MESSAGE_TYPE_CONTENT_PREPARING",
            fragment.context?.ptrString(com.brabevel.core.R.string.preparing_content) ?: "",
            Companion.theme.themeColor.baseColor,
            null,
            30000L,
            10,
            true
        )

        private fun dispatchLocationLoadingStart(listener: PTRListener) {
            ((listener as? MapWidgetEventsListener))?.onDidStartLoading()
        }

        private fun dispatchBuildingLoadingStart(listener: PTRListener) {
            ((listener as? MapWidgetEventsListener))?.onDidStartLoading()
        }

        private fun dispatchLevelLoadingStart(listener: PTRListener) {
            ((listener as? MapWidgetEventsListener))?.onDidStartLoading()
        }

        private fun dispatchPoiLoadingStart(listener: PTRListener) {
            ((listener as? MapWidgetEventsListener))?.onDidStartLoading()
        }

        /**
         * Null when the SDK, its configuration manager or the global configuration is missing;
         * callers then use their defaults.
         */
        private fun getUserInterfaceConfiguration() = Pointr.getPointr()
            ?.configurationManager
            ?.getGlobalConfiguration()
            ?.userInterfaceConfiguration

        /**
         * Opens the rating dialog for the given fragment.
         */
        private fun showRateUsDialogAction(fragment: PTRMapWidgetFragment) {
            fragment.showRateUsDialog()
        }

        private fun onRateExperienceDismissed(fragment: PTRMapWidgetFragment) {
            // Dismissing the rating dialog also stores the finished flag, so the popup never
            // returns.
            fragment.pointr?.getKeyValueStore()?.putCommonBoolean("POINTR_RATE_EXPERIENCE_FINISHED", true)
            // A dismissed event is added to analytics.
            Pointr.getPointr()?.analyticsManager?.addRateExperienceDismissedEvent()
        }


        /** A public show call's message callback as the error callback of the inner steps; null stays silent. */
        private fun ((String?) -> Unit)?.asErrorCallback(): (PTRBaseError?) -> Unit =
            { error -> this?.invoke(error?.message) }

        /**
         * An inner error callback as a public show call's message callback: the message is the
         * error cause's description, so the cause is found again from it.
         */
        private fun ((PTRBaseError?) -> Unit).asMessageCallback(): (String?) -> Unit = { message ->
            this(message?.let { text ->
                PTRBaseError(ErrorCause.entries.firstOrNull { it.description == text } ?: ErrorCause.CouldntFetchSite)
            })
        }

        // Results nobody asked for: the show calls hand these over when the caller gave no callback.
        private fun ignoreSubtitle(ignored: String?) = Unit

        /**
         * A no-op message callback, used as a default completion.
         */
        private fun ignoreSiteResult(ignored: String?) = Unit

        private fun ignoreStringValue(ignored: String?) = Unit

        private fun ignorePoiDetailsResult(ignored: String?) = Unit

        private fun noOpStringCallback(ignored: String?) = Unit

        private fun ignoreSiteIdentifier(siteIdentifier: String?) {
        }

        private fun notifyDidEndLoading(listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onDidEndLoading(null)
        }

        private inline fun ignoreLevelName(ignored: String?) {
        }

        private fun ignoreBuildingName(ignored: String?) {
        }

        private fun ignoreSiteName(ignored: String?) {
        }

        /**
         * Fields: the type key, the localized updating text, the theme's base color, priority 10
         * and a duration of 30 000 ms.
         */
        private inline fun createContentUpdatingToast(fragment: PTRMapWidgetFragment): ToastMessageModel {
            val context = fragment.context
            val content = context?.ptrString(R.string.updating_content) ?: ""
            return ToastMessageModel(
                "TOAST_MESSAGE_TYPE_CONTENT_UPDATING",
                content,
                Companion.theme.themeColor.baseColor,
                priority = 10,
                duration = 30000L
            )
        }

        private fun ignoreExternalIdentifier(externalIdentifier: String?) {
        }


        /**
         * The rating dialog is kept here so showRateUsDialog can replace it and onDestroyView can
         * dismiss it.
         */
        private var rateExperienceDialog: RateYourExperienceDialog? = null


        /**
         * Opens settings only when no while-in-use or always location permission is held.
         */
        private fun checkLocationPermission(fragment: PTRMapWidgetFragment) {
            val permissionManager = fragment.pointr?.permissionManager
            if (permissionManager != null) {
                // Uses ptrOpenLocationSettings for the missing permission.
                if (!permissionManager.hasLocationPermissionAlwaysOrWhileInUse) {
                    fragment.requireActivity().ptrOpenLocationSettings()
                }
            }
        }

        /**
         * Opens settings when Bluetooth permission is missing.
         */
        private fun checkBluetoothPermission(fragment: PTRMapWidgetFragment) {
            val permissionManager = fragment.pointr?.permissionManager
            if (permissionManager != null) {
                // Uses the same settings helper as for location.
                if (!permissionManager.hasBluetoothPermission) {
                    fragment.requireActivity().ptrOpenLocationSettings()
                }
            }
        }

        private fun logMarkMyCarConfirmed() {
            Plog.v("Marking my car confirmed")
        }

        private fun logMarkMyCarConfirmedAgain() {
            Plog.v("Marking my car confirmed")
        }

        private fun reportSuccess(onComplete: (String?) -> Unit) {
            onComplete(null)
        }

        private fun reportSuccessToCaller(onComplete: (String?) -> Unit) {
            onComplete(null)
        }

        // Switches the widget into a reduced mode: hides the regular controls and detaches map events
        private fun hideMapWidgetControls(fragment: PTRMapWidgetFragment) {
            // Without a binding, it only logs.
            val binding = fragment.mapWidgetBinding ?: run {
                Plog.e("ViewBinding is null")
                return
            }
            // The overlay covers the map while the controls are hidden.
            binding.overlayView.visibility = View.VISIBLE
            fragment.searchFragment?.hide()
            binding.exitButton.visibility = View.GONE
            binding.infoButton.visibility = View.GONE
            fragment.trackingModeEventsHandler?.shouldShowTrackingModeToast = false
            binding.mapTrackingModeChangeButton.visibility = View.INVISIBLE
            binding.mapControlView.visibility = View.INVISIBLE
            // The map events handler is saved before it is cleared, and the events worker is
            // detached.
            fragment.savedMapEventsHandler = fragment.mapEventsHandler
            fragment.setMapEventsHandler(null)
            // Map events stop reaching this widget.
            fragment.mapFragment?.mapEventsWorker = null
            binding.levelSelectorView.setLevelSelectorVisibility(null)
            binding.levelSelectorView.showLevelSelectorView(false)
            binding.pinControlView.visibility = View.GONE
            // Cleared so the reduced mode is recorded.
            fragment.userInteractionOccurred2 = false
        }

        private fun onPathFindingResult(
            onComplete: ((String?) -> Unit)?,
            fragment: PTRMapWidgetFragment,
            retryAction: () -> Unit,
            error: PTRBaseError?
        ) {
            // An error becomes PTRError.NoPath with the SHOW_PATH_FINDING intent and the retry.
            if (error != null) {
                val pathError = PTRError.NoPath
                val uiError = PTRUIError(error.cause)
                uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
                uiError.setAsPathFindingError(retryAction)
                pathError.ptrUIError = uiError
                fragment.handleError(pathError, onComplete.asErrorCallback())
                return
            }
            // Success completes the caller before ending loading.
            onComplete?.invoke(null)
            fragment.advertise { notifyPathFindingDidEndLoading(it) }
        }

        private fun hideToastMessageNow(fragment: PTRMapWidgetFragment) {
            fragment.hideToastMessage()
        }

        private fun notifyDidStartLoading(listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onDidStartLoading()
        }

        /**
         * The one pending toast hide from scheduleDelayedHide; it is cancelled when a new hide is
         * scheduled and in onDestroyView.
         */
        private var scheduledTask: ScheduledFuture<*>? = null



        /**
         * Applies the extension lambda to the listener.
         */
        private fun invokeOnListener(op: PTRListener.() -> Unit, listener: PTRListener) {
            op.invoke(listener)
        }

        private fun onPoiLevelLoaded(fragment: PTRMapWidgetFragment, poi: Poi, origin: PTRPoiEventOrigin, onComplete: (PTRBaseError?) -> Unit, error: PTRBaseError?) {
            // A level error ends here, with onComplete.
            if (error != null) {
                onComplete.invoke(error)
                return
            }
            // The POI is shown as a non-user event that did not come from navigation, with
            // zoomToDefault true and the fragment's last animation.
            fragment.onPoiClicked(poi, true, false, fragment.animationType, onComplete, origin, false)
        }

        private fun runShowPoiDetailsOnUiThread(fragment: PTRMapWidgetFragment, poi: Poi, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin, function: ((String?) -> Unit)?, retryAction: () -> Unit) {
            // The details step runs on the UI thread, and its result goes through handlePoiError.
            fragment.uiExecutor.runOnUiThread {
                // The message callback and the retry are passed on to handlePoiError.
                fragment.showPoiDetailsInternal(poi, animationType, origin) { fragment.handlePoiError(function, fragment, retryAction, it) }
            }
        }

        private fun invokeShowPoiDetails(fragment: PTRMapWidgetFragment, poi: Poi, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin, function: ((String?) -> Unit)?) {
            fragment.showPoiDetails(poi, animationType, origin, function)
        }

        private fun onPoiSiteFetched(fragment: PTRMapWidgetFragment, function: ((String?) -> Unit)?, siteId: Int, poiInternalIdentifier: String, retryAction: () -> Unit, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin, site: Site?, error: PTRBaseError?) {
            // Records the site at once; the POI lookup waits in pendingTasks.
            fragment.updateLocation(site)
            // handlePoiSiteResult looks up the POI or reports NoSite.
            fragment.pendingTasks.handle {
                handlePoiSiteResult(error, site, fragment, function, siteId, poiInternalIdentifier, retryAction, animationType, origin)
            }
        }

        private fun handlePoiSiteResult(error: PTRBaseError?, site: Site?, fragment: PTRMapWidgetFragment, function: ((String?) -> Unit)?, siteId: Int, poiInternalIdentifier: String, retryAction: () -> Unit, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin) {
            // A found site leads to the POI lookup by internal id.
            if (error == null && site != null) {
                fragment.ptrMapWidgetDataManager.findPoiByInternalId(siteId, poiInternalIdentifier) { foundSite, poi, poiError ->
                    handlePoiResult(fragment, function, animationType, origin, retryAction, foundSite, poi, poiError)
                }
                return
            }
            // Otherwise NoSite, with the cause falling back to CouldntFetchSite, the SHOW_POI
            // intent and the Site stage.
            val ptrError = PTRError.NoSite
            val cause = error?.cause ?: ErrorCause.CouldntFetchSite
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_POI
            uiError.setAsShowApiError(SHOW_API_STAGES.Site, retryAction)
            ptrError.ptrUIError = uiError
            fragment.handleError(ptrError, function.asErrorCallback())
        }

        private fun handlePoiResult(fragment: PTRMapWidgetFragment, function: ((String?) -> Unit)?, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin, retryAction: () -> Unit, site: Site?, poi: Poi?, error: PTRBaseError?) {
            // Needs a site, a POI and no error; then the details are shown with the retry.
            if (error == null && site != null && poi != null) {
                fragment.showPoiDetailsDeferred(poi, animationType, origin, function, retryAction)
                return
            }
            // Otherwise NoPoi, with the cause falling back to CouldntFetchPoi; the stage is Site
            // when no site was found, otherwise Poi.
            val ptrError = PTRError.NoPoi
            val cause = error?.cause ?: ErrorCause.CouldntFetchPoi
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_POI
            // The retry repeats the public call.
            uiError.setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Poi, retryAction)
            ptrError.ptrUIError = uiError
            fragment.handleError(ptrError, function.asErrorCallback())
        }

        private fun onPoiSiteFetchedByExternalId(fragment: PTRMapWidgetFragment, function: ((String?) -> Unit)?, siteExternalIdentifier: String, poiExternalIdentifier: String, retryAction: () -> Unit, animationType: PTRMapAnimationType, site: Site?, error: PTRBaseError?) {
            // Records the site at once; the POI lookup waits in pendingTasks.
            fragment.updateLocation(site)
            fragment.pendingTasks.handle {
                handlePoiSiteResultByExternalId(site, error, fragment, function, siteExternalIdentifier, poiExternalIdentifier, retryAction, animationType)
            }
        }

        private fun handlePoiSiteResultByExternalId(site: Site?, error: PTRBaseError?, fragment: PTRMapWidgetFragment, function: ((String?) -> Unit)?, siteExternalIdentifier: String, poiExternalIdentifier: String, retryAction: () -> Unit, animationType: PTRMapAnimationType) {
            // A found site leads to the POI lookup by external id.
            if (site != null && error == null) {
                fragment.ptrMapWidgetDataManager.findPoiByExternalId(siteExternalIdentifier, poiExternalIdentifier) { foundSite, poi, poiError ->
                    handlePoiResultByExternalId(fragment, function, animationType, retryAction, foundSite, poi, poiError)
                }
                return
            }
            val ptrError = PTRError.NoSite
            val cause = error?.cause ?: ErrorCause.CouldntFetchSite
            val uiError = PTRUIError(cause)
            // This external-id variant reports the SHOW_SITE intent, whereas the internal-id
            // variant uses SHOW_POI.
            uiError.errorIntent = ErrorIntent.SHOW_SITE
            uiError.setAsShowApiError(SHOW_API_STAGES.Site, retryAction)
            ptrError.ptrUIError = uiError
            fragment.handleError(ptrError, function.asErrorCallback())
        }

        private fun handlePoiResultByExternalId(fragment: PTRMapWidgetFragment, function: ((String?) -> Unit)?, animationType: PTRMapAnimationType, retryAction: () -> Unit, site: Site?, poi: Poi?, error: PTRBaseError?) {
            // External-id POIs are shown with the Unknown origin.
            if (error == null && site != null && poi != null) {
                fragment.showPoiDetailsDeferred(poi, animationType, PTRPoiEventOrigin.Unknown, function, retryAction)
                return
            }
            val ptrError = PTRError.NoPoi
            val cause = error?.cause ?: ErrorCause.CouldntFetchPoi
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_POI
            uiError.setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Poi, retryAction)
            ptrError.ptrUIError = uiError
            fragment.handleError(ptrError, function.asErrorCallback())
        }

        private fun onPathCalculated(fragment: PTRMapWidgetFragment, pathSession: PathSession, onComplete: (PTRBaseError?) -> Unit, error: PTRBaseError?) {
            // An error ends here, with onComplete.
            if (error != null) {
                onComplete.invoke(error)
                return
            }
            // The session is set on the map, search hides and the container margins are cleared.
            fragment.displayPathSession(pathSession)
            // A POI destination is highlighted.
            val destination: LocationAware? = pathSession.destination
            val poi = destination as? Poi
            if (poi != null) {
                val mapFragment = fragment.mapFragment
                if (mapFragment != null) {
                    val mapDrawableWorker: PoiMapLayers? = mapFragment.mapDrawableWorker
                    mapDrawableWorker?.highlightPoi(poi)
                }
            }
            // Completes with null after the layout.
            onComplete.invoke(null)
        }

        private fun requestPathSessionByExternalId(fragment: PTRMapWidgetFragment, siteExternalIdentifier: String, poiExternalIdentifier: String, function: ((String?) -> Unit)?, animationType: PTRMapAnimationType, retryAction: () -> Unit) {
            // The lookup result goes to onPathSessionFetched.
            fragment.ptrMapWidgetDataManager.findPathToPoiByExternalId(siteExternalIdentifier, poiExternalIdentifier) { session, poi, site, error ->
                onPathSessionFetched(fragment, function, animationType, retryAction, siteExternalIdentifier, poiExternalIdentifier, session, poi, site, error)
            }
        }

        private fun onPathSessionFetched(fragment: PTRMapWidgetFragment, function: ((String?) -> Unit)?, animationType: PTRMapAnimationType, retryAction: () -> Unit, siteExternalIdentifier: String, poiExternalIdentifier: String, session: PathSession?, poi: Poi?, site: Site?, error: PTRBaseError?) {
            // Records the site and the session's source at once; the decision waits in
            // pendingTasks.
            fragment.updateLocation(site, location = session?.source)
            fragment.pendingTasks.handle {
                handlePathSessionResult(error, site, poi, session, fragment, function, animationType, retryAction, siteExternalIdentifier, poiExternalIdentifier)
            }
        }

        private fun invokeShowPathFinding(fragment: PTRMapWidgetFragment, siteExternalIdentifier: String, poiExternalIdentifier: String, animationType: PTRMapAnimationType, function: ((String?) -> Unit)?) {
            fragment.showPathFinding(siteExternalIdentifier, poiExternalIdentifier, animationType, function)
        }

        private fun notifyLoadingEnded(error: PTRBaseError, listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onDidEndLoading(error.message)
        }

        private fun handlePathSessionResult(error: PTRBaseError?, site: Site?, poi: Poi?, session: PathSession?, fragment: PTRMapWidgetFragment, function: ((String?) -> Unit)?, animationType: PTRMapAnimationType, retryAction: () -> Unit, siteExternalIdentifier: String, poiExternalIdentifier: String) {
            // Full success: the session is shown, and handlePathFindingError reports the result.
            if (error == null && site != null && poi != null && session != null) {
                fragment.showPathSession(session, animationType) { fragment.handlePathFindingError(function, fragment, retryAction, it) }
                return
            }
            // Site and POI found but no session: the POI details are shown instead.
            if (site != null && poi != null) {
                // The session error, or PathSessionFailed, is handled with a retry. Loading ends
                // with that error, and the caller gets its message.
                fragment.showPoiDetails(poi, animationType, onComplete = ::ignorePoiDetailsResult)
                val pathError = error ?: PTRBaseError(ErrorCause.PathSessionFailed)
                fragment.handlePathSessionError(pathError) {
                    invokeShowPathFinding(fragment, siteExternalIdentifier, poiExternalIdentifier, animationType, function)
                }
                fragment.advertise { notifyLoadingEnded(pathError, it) }
                function?.invoke(pathError.message)
            } else {
                // Otherwise NoPoi, with the cause falling back to CouldntFetchPathSession; the
                // stage is Site when no site was found, otherwise Poi.
                val ptrError = PTRError.NoPoi
                val cause = error?.cause ?: ErrorCause.CouldntFetchPathSession
                val uiError = PTRUIError(cause)
                uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
                uiError.setAsShowApiError(if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Poi, retryAction)
                ptrError.ptrUIError = uiError
                fragment.handleError(ptrError, function.asErrorCallback())
            }
        }

        private fun requestPathSessionByInternalId(fragment: PTRMapWidgetFragment, siteId: Int, poiInternalIdentifier: String, function: ((String?) -> Unit)?, animationType: PTRMapAnimationType, retryAction: () -> Unit) {
            // The lookup result goes to showPoiPathSession.
            fragment.ptrMapWidgetDataManager.findPathToPoiByInternalId(siteId, poiInternalIdentifier) { session, poi, site, error ->
                showPoiPathSession(fragment, function, animationType, retryAction, siteId, poiInternalIdentifier, session, poi, site, error)
            }
        }


        private fun showPoiPathSession(
            fragment: PTRMapWidgetFragment,
            function: ((String?) -> Unit)?,
            animationType: PTRMapAnimationType,
            retryAction: () -> Unit,
            siteIdentifier: Int,
            poiInternalIdentifier: String,
            session: PathSession?,
            poi: Poi?,
            site: Site?,
            e: PTRBaseError?
        ) {
            // Records the site and the session's source at once; the decision waits in
            // pendingTasks.
            fragment.updateLocation(site = site, location = session?.source)
            fragment.pendingTasks.handle {
                handlePoiPathError(
                    e,
                    site,
                    poi,
                    session,
                    fragment,
                    function,
                    animationType,
                    retryAction,
                    siteIdentifier,
                    poiInternalIdentifier
                )
            }
        }

        private fun handlePoiPathError(
            e: PTRBaseError?,
            site: Site?,
            poi: Poi?,
            session: PathSession?,
            fragment: PTRMapWidgetFragment,
            function: ((String?) -> Unit)?,
            animationType: PTRMapAnimationType,
            retryAction: () -> Unit,
            siteIdentifier: Int,
            poiInternalIdentifier: String
        ) {
            // Same three outcomes as handlePathSessionResult, for internal ids.
            if (e == null && site != null && poi != null && session != null) {
                fragment.showPathSession(session, animationType) { error ->
                    fragment.handlePathFindingError(function, fragment, retryAction, error)
                }
            } else if (site != null && poi != null) {
                // POI details are shown; the error, or PathSessionFailed, is handled with a retry
                // of the internal-id call.
                fragment.showPoiDetails(poi, animationType, onComplete = ::ignoreStringValue)
                val uiError = e ?: PTRBaseError(ErrorCause.PathSessionFailed)
                fragment.handlePathSessionError(uiError) {
                    retryPathFinding(fragment, siteIdentifier, poiInternalIdentifier, animationType, function)
                }
                fragment.advertise { notifyMapLoadError(uiError, it) }
                function?.invoke(uiError.message)
            } else {
                // Otherwise NoPoi, with the cause falling back to CouldntFetchPathSession and the
                // stage Site or Poi.
                val uiError = PTRUIError(e?.cause ?: ErrorCause.CouldntFetchPathSession)
                uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
                uiError.setAsShowApiError(
                    if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Poi,
                    retryAction
                )
                PTRError.NoPoi.apply {
                    ptrUIError = uiError
                    fragment.handleError(this, function.asErrorCallback())
                }
            }
        }

        private fun retryPathFinding(
            fragment: PTRMapWidgetFragment,
            siteIdentifier: Int,
            poiInternalIdentifier: String,
            animationType: PTRMapAnimationType,
            function: ((String?) -> Unit)?
        ) {
            fragment.showPathFinding(
                siteIdentifier,
                poiInternalIdentifier,
                animationType,
                function
            )
        }

        private fun showSiteWithFallback(
            fragment: PTRMapWidgetFragment,
            site: Site,
            animationType: PTRMapAnimationType,
            function: ((String?) -> Unit)?
        ) {
            // A null callback is replaced by a no-op.
            fragment.showSite(site, animationType, function ?: ::noOpStringCallback)
        }

        private fun showPoiWithSession(
            fragment: PTRMapWidgetFragment,
            poi: Poi,
            site: Site,
            animationType: PTRMapAnimationType,
            function: ((String?) -> Unit)?,
            retryAction: () -> Unit
        ) {
            // The path request result goes to fetchPoiSessionResult.
            fragment.ptrMapWidgetDataManager.requestPathTo(poi) { pathSession: PathSession?, e: PTRBaseError? ->
                fetchPoiSessionResult(
                    fragment,
                    site,
                    animationType,
                    function,
                    poi,
                    retryAction,
                    pathSession,
                    e
                )
            }
        }

        private fun fetchPoiSessionResult(
            fragment: PTRMapWidgetFragment,
            site: Site,
            animationType: PTRMapAnimationType,
            function: ((String?) -> Unit)?,
            poi: Poi,
            retryAction: () -> Unit,
            session: PathSession?,
            e: PTRBaseError?
        ) {
            // Records the site and the session's source at once; the decision waits in
            // pendingTasks.
            fragment.updateLocation(site = site, location = session?.source)
            fragment.pendingTasks.handle {
                handlePoiSession(
                    session,
                    e,
                    fragment,
                    animationType,
                    function,
                    site,
                    poi,
                    retryAction
                )
            }
        }

        private fun handlePoiSession(
            session: PathSession?,
            e: PTRBaseError?,
            fragment: PTRMapWidgetFragment,
            animationType: PTRMapAnimationType,
            function: ((String?) -> Unit)?,
            site: Site,
            poi: Poi,
            retryAction: () -> Unit
        ) {
            // A session without an error is shown.
            if (session != null && e == null) {
                fragment.showPathSession(session, animationType) { error ->
                    fragment.handlePathFindingError(function, fragment, retryAction, error)
                }
                return
            }
            // On an error, it is handled with a retry that repeats the site/POI path call, and
            // loading ends with it.
            if (e != null) {
                fragment.handlePathSessionError(e) {
                    retrySitePoiPathFinding(
                        fragment = fragment,
                        site = site,
                        poi = poi,
                        animationType = animationType,
                        function = function
                    )
                }
                fragment.advertise { notifyLoadingEnded2(e, it) }
                // With a caller callback, the message is reported and the method returns. Without
                // one, the code continues to the NoPath error below.
                if (function != null) {
                    function.invoke(e.message)
                    return
                }
            }
            // With a null session and no error, the cause is CouldntCalculatePathSession.
            val uiError = PTRUIError(e?.cause ?: ErrorCause.CouldntCalculatePathSession)
            uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
            uiError.setAsPathFindingError(retryAction)
            PTRError.NoPath.apply {
                ptrUIError = uiError
                fragment.handleError(this, function.asErrorCallback())
            }
            // Listeners also receive onFailure(NoPath).
            fragment.advertise {
                notifyUiErrorEnded(PTRError.NoPath, it)
            }
        }

        private fun retrySitePoiPathFinding(
            fragment: PTRMapWidgetFragment,
            site: Site,
            poi: Poi,
            animationType: PTRMapAnimationType,
            function: ((String?) -> Unit)?
        ) {
            // Repeats the path call for the same site and POI.
            fragment.showPathFinding(site, poi, animationType, onComplete = function)
        }

        private fun showPathDestination(
            pathSession: PathSession,
            fragment: PTRMapWidgetFragment,
            animationType: PTRMapAnimationType,
            function: ((String?) -> Unit)?
        ) {
            // A POI destination shows its details.
            if (pathSession.destination is Poi) {
                val poi = pathSession.destination as Poi
                fragment.showPoiDetails(
                    poi,
                    animationType,
                    onComplete = function ?: ::ignoreSiteIdentifier
                )
                return
            }
            // Otherwise the destination's level is shown; with no level, nothing happens and
            // function is not called.
            pathSession.destination.location.level
                ?.also {
                    fragment.showLevel(
                        level = it,
                        animationType = animationType,
                        onComplete = function ?: ::ignoreLevelName
                    )
                }
        }

        private fun queuePathSession(
            fragment: PTRMapWidgetFragment,
            pathSession: PathSession,
            animationType: PTRMapAnimationType,
            function: ((String?) -> Unit)?,
            retryAction: () -> Unit
        ) {
            // Records the source at once; the session start waits in pendingTasks.
            fragment.updateLocation(location = pathSession.source)
            fragment.pendingTasks.handle {
                fragment.startNavigationSession(
                    fragment,
                    pathSession,
                    animationType,
                    function.asErrorCallback(),
                    retryAction,
                )
            }
        }

        private fun showParkingDialog(
            fragment: PTRMapWidgetFragment,
            function: (() -> Unit)?,
            dismissAction: (() -> Unit)?
        ) {
            // Without a context, the method returns before touching fragment.dialog.
            val dialogModel = fragment.context?.run {
                PTRDialog.PtrDialogModel(
                    iconDrawableResId = R.drawable.ic_parking_overlay,
                    bigTextString = ptrString(R.string.mark_your_parking_location_str),
                    smallTextString = ptrString(R.string.find_your_car_later_str),
                    primaryButton = PTRDialog.PtrDialogButtonModel(
                        buttonText = ptrString(R.string.mark_my_car_description_str),
                        clickListener = DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            // Confirm closes the dialog and then runs the action.
                            function?.invoke()
                        }
                    ),
                    secondaryButton = PTRDialog.PtrDialogButtonModel(
                        buttonText = ptrString(R.string.dismiss),
                        clickListener = DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                            // Dismiss closes the dialog and then runs the dismiss action.
                            dismissAction?.invoke()
                        }
                    ),
                )
            } ?: return

            // Replaces the widget's dialog.
            fragment.dialog?.dismiss()
            fragment.dialog = PTRDialog(fragment.requireContext(), dialogModel)
                .apply {
                    // Any dismissal, including by the buttons above, runs the mark-my-car queue.
                    this.setOnDismissListener {
                        fragment.markMyCarPendingTaskHandler.runPendingOperations()
                    }
                }
            // Shown only while RESUMED; otherwise it is only logged.
            fragment.activity?.lifecycle?.currentState.also {
                if (it != null && it.isAtLeast(Lifecycle.State.RESUMED)) {
                    fragment.dialog?.show()
                } else Plog.v("Activity is not resumed")
            }
        }

        // Removes the marked car from the map and from Pointr, then refreshes the mark-my-car sheet
        private fun eraseMarkHereData(
            fragment: PTRMapWidgetFragment,
            dialog: DialogInterface,
            which: Int
        ) {
            // The car feature is removed from the map before it is cleared.
            Pointr.getPointr()?.myCarFeature?.also { myCarFeature ->
                fragment.mapFragment?.removeMarkCarFeature(arrayListOf(myCarFeature))
            }
            // Clears the saved car in the SDK.
            Pointr.getPointr()?.myCarFeature = null
            // The sheet refreshes and the dialog closes.
            fragment.mapWidgetBinding?.markMyCarSheet?.updateView()
            dialog.dismiss()
        }

        private fun handleMarkMyCarPending(
            fragment: PTRMapWidgetFragment,
            function: (() -> Unit)?
        ) {
            // Handles the mark-my-car step once its queue runs.
            Plog.v("Pending actions are handled for marking my car")
            fragment.mapWidgetBinding?.markMyCarSheet?.apply {
                // Edit when a car is saved, otherwise Mark. Without a sheet, nothing is sent and
                // function is not called.
                val event = if (Pointr.getPointr()?.myCarFeature != null) MarkMyCarDetailsEvent.Edit
                else MarkMyCarDetailsEvent.Mark
                fragment.advertise {
                    notifyMarkMyCarEvent(this, event, it)
                }
                function?.invoke()
            } ?: Plog.v("Mark my car sheet is null")
        }

        private fun notifyMarkMyCarEvent(
            markMyCarSheet: MarkMyCarBottomSheet,
            event: MarkMyCarDetailsEvent,
            listener: PTRListener
        ) {
            (listener as? MarkMyCarDetailsEventsListener)?.onMarkMyCarDetailsEvent(
                markMyCarSheet = markMyCarSheet,
                markMyCarDetailsEvent = event
            )
        }

        private fun notifyMarkMyCarSelect(
            markMyCarBottomSheet: MarkMyCarBottomSheet,
            listener: PTRListener
        ) {
            (listener as? MarkMyCarDetailsEventsListener)?.onMarkMyCarDetailsEvent(
                markMyCarSheet = markMyCarBottomSheet,
                markMyCarDetailsEvent = MarkMyCarDetailsEvent.Select
            )
        }

        private fun deepLinkLocation(action: PTRDeepLinkAction): Triple<Int, Int?, Int?> {
            // A saved car wins: its site id, its building's internal id and its level's index.
            Pointr.getPointr()?.myCarFeature?.also {
                val building = it.location.building
                val level = it.location.level
                return Triple(
                    it.location.siteIdentifier,
                    building?.internalIdentifier,
                    level?.index
                )
            }

            // Without a saved car, a mark-car action uses its level, or only its site; a
            // navigate-car action uses its level; any other action gets INVALID_INTEGER with
            // nulls. Example: a mark-car link for site 7 without a level gives (7, null, null), so
            // only the site is shown.
            return when (action) {
                is PTRDeepLinkMarkCarAction -> action.level?.run {
                    Triple(siteInternalIdentifier, buildingInternalIdentifier, levelIndex)
                } ?: Triple(action.site.siteInternalIdentifier, null, null)

                is PTRDeepLinkNavigateCarAction -> Triple(
                    action.level.siteInternalIdentifier,
                    action.level.buildingInternalIdentifier,
                    action.level.levelIndex
                )

                else -> Triple(PositioningTypes.INVALID_INTEGER, null, null)
            }
        }

        private fun maybeShowMarkMyCar(
            shouldShowDialog: Boolean,
            fragment: PTRMapWidgetFragment,
            isDismissed: Ref.BooleanRef
        ) {
            // Reads the fragment's configuration, which may be null.
            fragment.widgetConfiguration.run {
                val configuration = this

                // The prompt needs shouldShowDialog and mark-my-car enabled; otherwise the
                // mark-my-car queue runs at once.
                if (shouldShowDialog && configuration != null && configuration.isMarkMyCarEnabled) {
                    Plog.v("Showing mark my car dialog")
                    fragment.showMarkMyCarDialog({ fragment.logMarkMyCarConfirmed() }, dismissAction = {
                        Plog.v("Dismissed mark my car dialog")
                        isDismissed.element = true
                        fragment.mapWidgetBinding?.markMyCarSheet?.also { markMyCarBottomSheet ->
                            fragment.advertise {
                                fragment.notifyMarkMyCarClosed(
                                    markMyCarBottomSheet,
                                    it
                                )
                            }
                        }
                    })
                } else fragment.markMyCarPendingTaskHandler.runPendingOperations()
            }
        }



        /**
         * The theme set through theme; null means PTRTheme.defaultTheme is used.
         */
        private var customTheme: PTRTheme? = null

        /**
         * PTRTheme theme for the map widget.
         * Falls back to the default theme when no theme has been set.
         * */
        var theme: PTRTheme
            get() = customTheme ?: PTRTheme.defaultTheme
            set(value) {
                // Applies to every instance, since the theme lives in the companion.
                customTheme = value
            }


        val isConfigurationReady: Boolean
            get() {
                // Ready means a non-blank style JSON URL in the SDK configuration; no SDK counts
                // as not ready.
                val configurationManager = Pointr.getPointr()?.configurationManager
                val sdkConfiguration =
                    configurationManager?.globalConfiguration?.sdkConfiguration
                // isNullOrBlank covers both a null and an empty URL.
                return !sdkConfiguration?.styleJsonUrl.isNullOrBlank()
            }

        private fun buildWhenConfigReady(
            configuration: PTRMapWidgetConfiguration,
            onComplete: (PTRMapWidgetFragment) -> Unit,
        ) {
            // Starts at 0 permits, so tryAcquire waits until the listener releases one.
            val semaphore = Semaphore(0)

            // Any configuration event releases the semaphore.
            val listener = ConfigurationManager.Listener {
                semaphore.release()
            }

            // The wait happens only when the configuration is not ready yet.
            if (!isConfigurationReady) {

                Pointr.getPointr()?.configurationManager?.addListener(listener)

                // Blocks this background thread for at most 5 seconds.
                val released = semaphore.tryAcquire(5, TimeUnit.SECONDS)

                // The listener is removed whether or not it fired.
                Pointr.getPointr()?.configurationManager?.removeListener(listener)

                if (!released) {
                    Plog.w("ConfigurationManager listener could not be triggered in 5 seconds")
                }

                // Readiness is checked again but only logged: the fragment is built either way.
                if (!isConfigurationReady) {
                    Plog.w("Configuration is still not ready after waiting 5 seconds")
                } else {
                    Plog.v("Configuration is ready")
                }
            }

            // Built on this background thread, with the configuration both set and bundled, and a
            // new map fragment linked back weakly.
            val fragment = PTRMapWidgetFragment().apply {
                widgetConfiguration = configuration
                arguments = Bundle().apply {
                    putParcelable("CONFIG_BUNDLE_KEY", configuration)
                }
                mapFragment = PTRMapFragment()
                mapFragment?.setMapWidget(WeakReference(this))
            }

            // onComplete runs on the main looper.
            Handler(Looper.getMainLooper()).post {
                onComplete(fragment)
            }
        }

        private fun buildWhenConfigReadyForContainer(
            configuration: PTRMapWidgetConfiguration,
            onComplete: (PTRMapWidgetFragment) -> Unit,
        ) {
            // Same waiting logic as buildWhenConfigReady, with the progress fragment already in
            // the container.
            val semaphore = Semaphore(0)

            val listener = ConfigurationManager.Listener {
                semaphore.release()
            }

            if (!isConfigurationReady) {

                Pointr.getPointr()?.configurationManager?.addListener(listener)

                val released = semaphore.tryAcquire(5, TimeUnit.SECONDS)

                Pointr.getPointr()?.configurationManager?.removeListener(listener)

                if (!released) {
                    Plog.w("ConfigurationManager listener could not be triggered in 5 seconds")
                }

                if (!isConfigurationReady) {
                    Plog.w("Configuration is still not ready after waiting 5 seconds")
                } else {
                    Plog.v("Configuration is ready")
                }
            }

            // Built the same way as in buildWhenConfigReady.
            val fragment = PTRMapWidgetFragment().apply {
                widgetConfiguration = configuration
                arguments = Bundle().apply {
                    putParcelable("CONFIG_BUNDLE_KEY", configuration)
                }
                mapFragment = PTRMapFragment()
                mapFragment?.setMapWidget(WeakReference(this))
            }

            Handler(Looper.getMainLooper()).post {
                onComplete(fragment)
            }
        }

        /**
         * Deprecated
         * Constructor of the map widget fragment.
         * This method is going to be removed at next major update.
         *
         * @param configuration objects that holds the initial configuration a PTRMapWidgetFragment.
         * */
        @Deprecated(
            message = "This method is going to be removed at next major update.",
            replaceWith = ReplaceWith("newInstance(config: PTRMapWidgetConfiguration, onComplete: (PTRMapWidgetFragment) -> Unit)")
        )

        /**
         * Builds synchronously, without waiting for the configuration.
         */
        @JvmStatic
        fun newInstance(configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration()) = PTRMapWidgetFragment().apply {
            widgetConfiguration = configuration
            arguments = Bundle().apply {
                putParcelable("CONFIG_BUNDLE_KEY", configuration)
            }
            mapFragment = PTRMapFragment()
            mapFragment?.setMapWidget(WeakReference(this))
        }

        /**
         * Creates the map widget fragment on a background thread once the configuration is ready,
         * then passes it to [onComplete] on the main thread.
         *
         * @param configuration objects that holds the initial configuration a PTRMapWidgetFragment.
         * */
        @JvmStatic
        fun newInstance(
            configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration(),
            onComplete: (PTRMapWidgetFragment) -> Unit,
        ) {
            // A new single-thread executor is created on every call and is shut down once its
            // task has been queued.
            val executor = Executors.newSingleThreadExecutor()
            // The build runs off the caller's thread, so the caller is not blocked by the
            // up-to-5-second wait.
            executor.execute {
                buildWhenConfigReady(configuration, onComplete)
            }
            // shutdown() still lets the queued build run.
            executor.shutdown()
        }

        @JvmStatic
        fun newInstance(
            configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration(),
            fragmentManager: FragmentManager,
            containerId: Int,
            onComplete: (PTRMapWidgetFragment) -> Unit,
        ) {

            // remove existing progress fragment
            val existingFragment = fragmentManager.findFragmentByTag("PTR_Progress_Fragment_Tag")
            // Any old progress placeholder is removed first.
            existingFragment?.let {
                fragmentManager.beginTransaction()
                    .remove(it)
                    .commitAllowingStateLoss()
            }

            // A ProgressFragment fills the container under the progress tag until show() removes
            // it by that tag.
            fragmentManager
                .beginTransaction()
                .replace(containerId, ProgressFragment.newInstance(), "PTR_Progress_Fragment_Tag")
                .commitAllowingStateLoss()
            // The build runs on a new background thread, which is shut down once the task is
            // queued.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                buildWhenConfigReadyForContainer(configuration, onComplete)
            }
            executor.shutdown()
        }

    }
}
