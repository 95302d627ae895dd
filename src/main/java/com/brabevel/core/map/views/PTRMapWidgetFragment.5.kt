package com.brabevel.core.map.views

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.core.R
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.analytics.model.PTRPoiInteractionEventAction
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.RouteSummaryViewAction
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.SearchEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.PointrExecutor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class PTRMapWidgetFragment internal constructor() : PTRFragment() {
    private var trackingModeButton: PTRMapTrackingModeButton? = null
    private var widgetConfiguration: PTRMapWidgetConfiguration? = null
    private var _mapWidgetBinding: FragmentMapWidgetBinding? = null
    private var callback: (() -> Unit)? = null
    private var userInteractionOccurred: Boolean = false
    private var isNavigating: Boolean = false
    private var deepLinkAction: PTRDeepLinkAction? = null
    private var dialog: Dialog? = null
    private var webViewDialog: FullScreenWebViewDialog? = null
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private var mapEventsHandler: MapEventsHandler? = null
    private val fragmentTag: String
    private val pendingTasks: PendingTasksHandler
    private val secondaryPendingTasks: PendingTasksHandler
    private val executorService: ExecutorService
    private val trackingModeHandler: PTRHandler
    private val routeSummaryHandler: PTRHandler
    private val poiDetailHandler: PTRHandler
    private val pathFindingHandler: PTRHandler
    private val pathUpdatesHandler: PTRHandler
    private val exitButtonHandler: PTRHandler
    private val infoButtonHandler: PTRHandler
    private val levelSelectorHandler: PTRHandler
    private val searchHandler: PTRHandler
    private val locationUpdatesHandler: PTRHandler
    private val uiExecutor: PointrExecutor
    private val deferredTasks: PendingTasksHandler
    private var calculatingNavigation: AtomicBoolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // A null Pointr or permission manager counts as granted, so the fragment is removed
            // only when a permission is known to be missing after a restore.
            if (pointr?.permissionManager?.hasBluetoothPermission != false &&
                pointr?.permissionManager?.hasLocationPermissionAlways != false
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
        // A missing or absent config argument falls back to the default configuration, so
        // widgetConfiguration is non-null until onDestroyView clears it.
        widgetConfiguration = arguments?.getParcelable<PTRMapWidgetConfiguration>("CONFIG_BUNDLE_KEY")
            ?: PTRMapWidgetConfiguration.defaultConfiguration()
        // The widget configuration wins over the user interface configuration; onboarding counts
        // as enabled when neither sets it.
        val onboardingEnabled = widgetConfiguration?.isOnboardingEnabled
            ?: getUserInterfaceConfiguration()?.isOnboardingEnabled
            ?: true
        if (onboardingEnabled) {
            val isOnboardingComplete = pointr?.keyValueStore
                ?.getCommonBoolean("POINTR_ON_BOARDING_STATE")
                ?: false
            // Only a first run (no stored onboarding state) takes this branch; a missing key store
            // is treated as not yet onboarded.
            if (!isOnboardingComplete) {
                val splashScreenEnabled = widgetConfiguration?.isSplashScreenEnabled
                    ?: getUserInterfaceConfiguration()?.isSplashScreenEnabled
                    ?: false
                // With the splash screen enabled, pending tasks are left for the splash path; with
                // it disabled they run now.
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
        // The binding was set just above, so the non-null assertion holds here.
        return mapWidgetBinding!!.root
    }

    override fun onDestroyView() {
        Plog.v("--> PTRMapWidget destroy view")
        // Dialogs are dismissed here because they hold the view's context and would outlive the
        // destroyed view.
        welcomeDialog?.dismiss()
        onBoardingDialog?.dismiss()
        rateExperienceDialog?.dismiss()
        scheduledTask?.cancel(true)
        // Deferred tasks and UI jobs are cancelled before the binding is cleared, so none of them
        // touch a destroyed view.
        deferredTasks.cancelOperations()
        uiExecutor.cancelJobs()
        (pointr?.analyticsManager as? SearchEventsListener)?.let { removeListener(it) }
        dialog?.dismiss()
        webViewDialog?.dismiss()
        // Every events handler is cleared so no callback reaches this fragment after its view is
        // gone.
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
        searchFragment = null
        mapFragment = null
        widgetConfiguration = null
        // The binding is cleared last, after all work that reads it has been stopped.
        _mapWidgetBinding = null

        super.onDestroyView()
    }

    internal fun onPoiClicked(
        poi: Poi,
        zoomToDefault: Boolean,
        isFromNavigation: Boolean,
        animationType: PTRMapAnimationType,
        onComplete: ((PTRBaseError) -> Unit)?,
        origin: PTRPoiEventOrigin,
        isUserEvent: Boolean
    ) {
        // A POI click during an active or still-calculating navigation is rejected, and the caller
        // learns why through onComplete.
        if (isNavigating || calculatingNavigation.get()) {
            // Error callbacks are sent through the executor so onComplete never runs inside this
            // call.
            executorService.submit { reportActivePathSessionError(onComplete) }
            Plog.e(ErrorCategory.WayFindingFailure, ErrorCause.ActivePathSession)
            return
        }

        if (!isFromNavigation) searchFragment?.clearSearchLayoutStack()
        mapWidgetBinding?.pathFindingView?.hide()

        mapWidgetBinding?.let { binding ->
            if (binding.routeSummaryView.bottomSheet.behavior.peekHeight != 0)
                getRouteSummaryEventsHandler()?.onRouteSummaryViewAction(
                    RouteSummaryViewAction.DISMISS, binding.routeSummaryView
                )
        } ?: run {
            executorService.submit { reportMapViewBindingNullOnPoiClick(onComplete) }
            Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
            return
        }

        mapFragment?.mapDataWorker?.getPoiDetails(poi)?.let {
            // Details are shown with MapClick as origin whatever origin was passed; origin is only
            // used for the analytics event.
            showPoiDetailsView(it, isFromNavigation, PTRPoiEventOrigin.MapClick)
            // The camera animation is posted to the UI thread, and onComplete is handed to it, so
            // completion follows the animation.
            uiExecutor.runOnUiThread { focusOnPoiByAnimation(animationType, it, onComplete, zoomToDefault) }
            // Only user-made clicks are recorded as POI selection events.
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
        // Advertised before super.onViewCreated so finishMapWidgetSetup is registered before base
        // setup runs.
        advertise(PTRMapWidgetFragment::finishMapWidgetSetup)
        super.onViewCreated(view, savedInstanceState)
        arrangeEdgeToEdgeInsets()
        mapWidgetBinding?.let {
            it.onboardingLoadingScreen.setBackgroundColor(theme.themeColor.baseColor)
            it.loadingProgress.indeterminateTintList = ColorStateList.valueOf(theme.themeColor.v0)
            it.loadingText.setTextColor(theme.themeColor.v0)
            it.loadingText.text = context?.ptrString(R.string.loading)
        }

        val splashScreenEnabled = widgetConfiguration?.isSplashScreenEnabled
            ?: getUserInterfaceConfiguration()?.isSplashScreenEnabled
            ?: false
        if (splashScreenEnabled) {
            Plog.v("Splash screen is enabled. showing splash screen")
            mapWidgetBinding?.widgetSplashContainer?.visibility = View.VISIBLE
            Glide.with(requireContext())
                .load(loadAppLogoUrl())
                .preload()

            mapWidgetBinding?.splashOverlay?.let {
                it.clientName.text = context?.ptrString(
                    R.string.express_maps_for_x,
                    widgetConfiguration?.onBoardingConfiguration?.appTitle ?: "Pointr"
                )
                // The onboarding top image is used only when onboarding is explicitly enabled and
                // has one; otherwise the app logo is loaded.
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
                // The first argument is the current year in the default locale.
                it.versionText.text = context?.ptrString(
                    R.string.pointr_versioning,
                    SimpleDateFormat("yyyy", Locale.getDefault()).format(Date()),
                    "8.17.0"
                )

                // The splash stays visible for 2000 ms on the main looper before it is hidden.
                Handler(Looper.getMainLooper()).postDelayed({
                    hideSplashScreen(this)
                }, 2000)
            }
        } else {
            Plog.v("Splash screen is disabled. hiding splash screen")
            mapWidgetBinding?.widgetSplashContainer?.visibility = View.GONE
        }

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

        // The map fragment is put into its holder through the child fragment manager so its
        // lifecycle follows this fragment.
        mapFragment?.let {
            childFragmentManager.beginTransaction().replace(R.id.mapFragmentHolder, it).commit()
        }

        setupMapWidget()
        (pointr?.analyticsManager as? SearchEventsListener)?.let { addListener(it) }
        // Adjust-pan keeps the layout size fixed when the soft keyboard opens.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )

        // The path finding view is hidden without animation so it does not flash on first display.
        mapWidgetBinding?.pathFindingView?.dismissInstant()
    }
}
