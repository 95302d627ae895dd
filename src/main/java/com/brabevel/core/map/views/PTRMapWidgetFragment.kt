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

/**
 * These are file-level, so every instance of the fragment in the process shares the same values.
 */
private var customTheme: PTRTheme? = null
private var rateDialogPending = false
private var welcomeDialog: PTRWelcomeDialog? = null
private var onBoardingDialog: PTROnBoardingDialog? = null
private var rateExperienceDialog: RateYourExperienceDialog? = null
private var scheduledTask: ScheduledFuture<*>? = null

class PTRMapWidgetFragment() : PTRFragment() {

    private var trackingModeButton: PTRMapTrackingModeButton? = null
    private var widgetConfiguration: PTRMapWidgetConfiguration? = null
    internal var mapWidgetBinding: FragmentMapWidgetBinding? = null

    private var currentLevel: Level? = null
    private var currentBuilding: Building? = null
    private var userSelectedPoi: Poi? = null
    private var currentSite: Site? = null
    private var activeToastMessage: ToastMessageModel? = null
    private var widgetStarted = false
    private var pendingAction: (() -> Unit)? = null
    private var mapReady = false
    private var isNavigating = false
    private var siteChangeInProgress = false
    private var deepLinkAction: PTRDeepLinkAction? = null
    private var dialog: Dialog? = null
    private var routeCancelled = false
    private var webViewDialog: FullScreenWebViewDialog? = null
    private var navigationCancelled = false
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private var defaultMapEventsHandler: MapEventsHandler? = null
    private val fragmentTag = "ptr-determining-location-dialog-id"
    private val pendingTasks = PendingTasksHandler()
    private val secondaryPendingTasks = PendingTasksHandler()
    private val executorService = Executors.newCachedThreadPool()
    /**
     * These handlers are held through the `PTRHandler` delegate, with null as the starting value.
     */
    internal var mapWidgetEventsHandler: MapWidgetEventsHandler? by PTRHandler(null)
    private var searchEventsHandler: SearchEventsHandler? by PTRHandler(null)
    private var poiDetailEventsHandler: PoiDetailsEventsHandler? by PTRHandler(null)
    private var markMyCarEventsHandler: MarkMyCarDetailsEventsHandler? by PTRHandler(null)
    private var routeSummaryEventsHandler: RouteSummaryEventsHandler? by PTRHandler(null)
    private var levelSelectorEventsHandler: LevelSelectorEventsHandler? by PTRHandler(null)
    private var pathFindingEventsHandler: PathFindingEventsHandler? by PTRHandler(null)
    private var pathUpdatesEventsHandler: PathUpdatesEventHandler? by PTRHandler(null)
    private var mapEventsHandler: MapEventsHandler? by PTRHandler(null)
    private var markMyCarButtonEventsHandler: MarkMyCarButtonEventsListener? by PTRHandler(null)
    private var exitButtonEventsHandler: ExitButtonEventsHandler? by PTRHandler(null)
    private var infoButtonEventsHandler: InfoButtonEventsListener? by PTRHandler(null)
    private var locationUpdatesEventsHandler: LocationUpdatesEventsHandler? by PTRHandler(null)
    private var trackingModeEventsHandler: TrackingModeEventsHandler? by PTRHandler(null)
    private var toastMessageEventsHandler: ToastMessageEventsHandler? by PTRHandler(null)
    private val uiExecutor = PointrExecutor(PTRMapWidgetFragment::class.java.toString())
    private val deferredTasks = PendingTasksHandler()
    private val markMyCarPendingTaskHandler = PendingTasksHandler()
    private var advertiser: PTRAdvertiserImpl<PTRFragment> = PTRAdvertiserImpl()
    private var ptrMapWidgetDataManager: PointrDataLookup = PointrDataLookup()
    private val retryDelayMs = 3000L
    /**
     * The toast models are built lazily on first use. `createBluetoothOffToast` calls
     * `requireContext()`, so the first access must happen while the fragment is attached. The same
     * model instance is reused afterwards, which lets dismissal match the queued toast.
     */
    private val bleOffToastMessageModel by lazy { createBluetoothOffToast() }
    private val lazyLocationOffToast by lazy { createPreparingToast() }
    private val lazyToastMessageModel by lazy { createContentUpdatingToast() }
    private val servicesStateListener = object : PermissionManager.Listener {
        override fun onBluetoothServiceStateUpdate(state: BluetoothServiceState) {
            checkBluetoothAvailability()
        }
    }

    /**
     * Each location service change goes through the system location request again, which may
     * prompt the user to turn the service on.
     */
    private val locationServicesStateListenerForWayfinding = object : PermissionManager.Listener {
        override fun onLocationServiceStateUpdate(isEnabled: Boolean) {
            activity?.ptrHandleLocationRequest { exception -> launchResolution(exception) }
        }

        // Unlike the fragment's own `launchResolution`, this one passes `resolution` straight to
        // the builder without a null check.
        private fun launchResolution(exception: ResolvableApiException?) {
            exception?.let {
                val pendingIntent = it.resolution
                val intentSenderRequest = IntentSenderRequest.Builder(pendingIntent).build()
                resolutionLauncher.launch(intentSenderRequest)
            }
        }
    }

    /**
     * These lambdas accept their argument and return Unit without side effects.
     */
    private val acknowledgeSiteId = { siteId: String? -> Unit }
    /**
     * Only listeners that implement `MapWidgetEventsListener` are notified; any other listener
     * type is ignored.
     */
    private val notifyMapLoading = { it: PTRListener ->
        (it as? MapWidgetEventsListener)?.onDidStartLoading()
    }
    private val notifySearchLoading = { it: PTRListener ->
        (it as? MapWidgetEventsListener)?.onDidStartLoading()
    }
    private val acknowledgeMessage = { message: String? -> Unit }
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
    private var animateCamera: PTRMapAnimationType = PTRMapAnimationType.standard

    /**
     * Activity result launchers are registered during construction because the Activity Result API
     * requires registration before the fragment is created.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            handlePermissionResults(it)
        }

    /**
     * The on-boarding flag is stored whatever the user granted, so the result of this request is
     * remembered. The branches then resolve one blocker at a time: location services first, then
     * Bluetooth. Pending operations run only when neither blocks. The checks use `== false` / `==
     * true`, so a null manager falls through to running them.
     */
    private fun handlePermissionResults(permissions: Map<String, Boolean>) {
        pointr?.keyValueStore?.putCommonBoolean("POINTR_ON_BOARDING_STATE", true)
        if (pointr?.permissionManager?.isLocationServicesEnabled() == false &&
            pointr?.permissionManager?.hasLocationPermissionAlwaysOrWhileInUse == true
        ) {
            // Location permission is granted but the service is off, so the system resolution
            // dialog is offered. Its result comes back through `resolutionLauncher`.
            requireActivity().ptrHandleLocationRequest { exception -> launchResolution(exception) }
        } else if (pointr?.permissionManager?.hasBluetoothPermission == true && pointr?.permissionManager?.isBluetoothServicesEnabled() == false) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            bluetoothEnableLauncher.launch(intent)
        } else {
            secondaryPendingTasks.runPendingOperations()
        }
    }
    /**
     * Both the location resolution and the Bluetooth enable request finish in `onBluetoothResult`,
     * whatever result code comes back.
     */
    private val resolutionLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) {
        onBluetoothResult()
    }

    private val bluetoothEnableLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onBluetoothResult()
        }
    /**
     * A null exception or a missing resolution intent launches nothing.
     */
    private fun launchResolution(exception: ResolvableApiException?) {
        exception?.let {
            val pendingIntent: PendingIntent? = it.resolution
            val intentSenderRequest: IntentSenderRequest? =
                pendingIntent?.let { IntentSenderRequest.Builder(it).build() }
            intentSenderRequest?.let { resolutionLauncher.launch(it) }
        }
    }

    /**
     * The widget events handler exists from construction, before any view, so early callers always
     * find one.
     */
    init {
        mapWidgetEventsHandler = MapWidgetEventsHandler(this)
    }

    private var operationInProgress = AtomicBoolean(false)

    private val pollIntervalMs = 1000L

    // Shows the Bluetooth-off toast while the permission is missing or Bluetooth is turned off
    private fun checkBluetoothAvailability() {
        if (pointr?.permissionManager?.hasBluetoothPermission == false ||
            pointr?.permissionManager?.isBluetoothServicesEnabled() == false
        ) {
            queueToastMessageModel(bleOffToastMessageModel)
        } else {
            dismissToastMessage(bleOffToastMessageModel)
        }
    }

    private fun createBluetoothOffToast(): ToastMessageModel {
        // If there is no context, the text falls back to an empty string, although the icon below
        // still needs a context.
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
            30,
            cancelAction = bluetoothOffAction()
        )
    }

    private fun arrangeEdgeToEdgeInsets() {
        // `&&` binds tighter than `||`. Edge-to-edge is on when the configuration asks for it, or
        // when both the app's target SDK and the device are at least VANILLA_ICE_CREAM. If the
        // target SDK cannot be read, that half assumes VANILLA_ICE_CREAM.
        val shouldEnableEdgeToEdge =
            widgetConfiguration?.ptrMapWidgetDisplaySpecs?.isEdgeToEdgeEnabled == true ||
                    (context?.applicationContext?.applicationInfo?.targetSdkVersion
                        ?: android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM
        if (shouldEnableEdgeToEdge) {
            // `!!` requires the binding to exist, so this must run only after the view has been
            // inflated.
            val rootView = mapWidgetBinding!!.root
            // Applies the current mandatory gesture insets at once. This is skipped when the root
            // is not yet attached and has no insets; the listener below then covers later passes.
            val mandatorySystemGestures =
                ViewCompat.getRootWindowInsets(mapWidgetBinding!!.root)?.getInsets(
                    WindowInsetsCompat.Type.mandatorySystemGestures()
                )
            if (mandatorySystemGestures != null) {
                rootView.applyInsetMargins(mandatorySystemGestures)
            }

            // Runs again on every inset change, such as the keyboard showing or hiding. It returns
            // the insets unconsumed so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(mapWidgetBinding!!.root) { view, windowInsets ->
                val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
                // With the keyboard open, the bottom margin is the keyboard height minus the
                // gesture inset, so content sits above the keyboard without counting the gesture
                // area twice. For example, an IME bottom of 900 and a gesture bottom of 48 give
                // 852. With the keyboard hidden, the IME bottom is 0, and 0 − 48 is clamped to 0.
                view.applyInsetMargins(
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

    private fun loadAppLogoUrl(): String? {
        return getUserInterfaceConfiguration()?.appLogoUrl
    }

}
