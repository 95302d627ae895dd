package com.brabevel.core.map.views

import android.app.Dialog
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.brabevel.PointrDataLookup
import com.brabevel.core.R
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.rate.RateYourExperienceDialog
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.map.views.welcome_dialog.PTRWelcomeDialog
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class PTRMapWidgetFragment : PTRFragment() {

    private var trackingModeButton: PTRMapTrackingModeButton? = null
    private var widgetConfiguration: PTRMapWidgetConfiguration? = null
    private var pendingAction: (() -> Unit)? = null
    private var mapReady = false
    private var isNavigating = false
    private var deepLinkAction: PTRDeepLinkAction? = null
    private var dialog: Dialog? = null
    private var webViewDialog: FullScreenWebViewDialog? = null
    private var navigationCancelled = false
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private var mapEventsHandler: MapEventsHandler? = null
    private val fragmentTag: String = PTRMapWidgetFragment::class.java.simpleName

    private val pendingTasks = PendingTasksHandler()
    private val secondaryPendingTasks = PendingTasksHandler()
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    private val locationHandler = PTRHandler()
    private val routeHandler = PTRHandler()
    private val pathHandler = PTRHandler()
    private val buildingHandler = PTRHandler()
    private val routeSummaryHandler = PTRHandler()
    private val dialogHandler = PTRHandler()
    private val uiExecutor = PointrExecutor(Handler(Looper.getMainLooper()))

    private val deferredTasks = PendingTasksHandler()
    private val markMyCarPendingTaskHandler = PendingTasksHandler()

    private var advertiser: PTRAdvertiserImpl? = null

    private var ptrMapWidgetDataManager: PointrDataLookup? = null

    private var animationType: PTRMapAnimationType? = null
    private var calculatingNavigation = AtomicBoolean(false)

    fun showMarkCarConfirmDeleteDialog() {
        context?.let {
            val model = PTRDialog.PtrDialogModel(
                iconResource = R.drawable.ic_parking_overlay,
                title = it.ptrString(R.string.arrived_to_car_title),
                message = it.ptrString(R.string.arrived_to_car_text),
                actionButton = PTRDialog.PtrDialogButtonModel(
                    text = it.ptrString(R.string.remove_str),
                    action = { dialog, which ->
                        removeMyCarFeature(dialog, which)
                    }),
                alternativeButton = PTRDialog.PtrDialogButtonModel(
                    text = it.ptrString(R.string.keep_location_str),
                    action = { dialog, which ->
                        onMarkMyCarConfirm(dialog, which)
                    })
            )
            // Any previous dialog is dismissed before the reference is replaced so it is not left
            // open and unreachable.
            dialog?.dismiss()
            dialog = PTRDialog(requireContext(), model, cancelable = true)
            // The dialog is built even when the activity is not resumed, but shown only while it
            // is at least RESUMED, avoiding showing a window for a paused or stopped activity.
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
        animationType: PTRMapAnimationType,
        shouldShowDialog: Boolean,
        onComplete: ((String) -> Unit)?
    ) {

        // Shared with the queued task so that task can record whether the dialog should appear,
        // and the later pendingAction reads that same holder.
        val shouldShowDialogRef = Ref.BooleanRef()
        pendingTasks.handle { maybeShowMarkMyCar(shouldShowDialog, shouldShowDialogRef) }
        // Filled in by the show callback with the request id, then read when the pending action
        // completes.
        val result = Ref.ObjectRef<String>()
        val onShowResult: (String) -> Unit = { requestUUID ->
            onWidgetShowResult(result, onComplete, requestUUID)
        }

        // Replaces any earlier pending action; only the most recent mark-my-car or my-car request
        // is kept.
        pendingAction = {
            startMarkMyCar(onComplete, result, shouldShowDialogRef)
        }

        // Show level, building or site
        when {
            // A level is shown only when both level index and building are given; a level index
            // without a building falls back to showing the site.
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
        // Marking the map ready here means a later onboarding check will not flush the mark-my-car
        // queue first.
        mapReady = true
        pendingTasks.handle {
            showParkingDialog(action, dismissAction)
        }
    }

    fun showMyCarDetails(
        siteInternalIdentifier: Int,
        buildingInternalIdentifier: Int? = null,
        levelIndex: Int? = null,
        animationType: PTRMapAnimationType,
        shouldShowDialog: Boolean,
        onComplete: ((String) -> Unit)?
    ) {

        val shouldShowDialogRef = Ref.BooleanRef()
        pendingTasks.handle { showMarkMyCarPrompt2(shouldShowDialog, shouldShowDialogRef) }
        val result = Ref.ObjectRef<String>()
        val onWidgetShowResult: (String) -> Unit = { requestUUID ->
            onWidgetInitResult(result, onComplete, requestUUID)
        }

        pendingAction = {
            selectMyCarIfEnabled(onComplete, result, shouldShowDialogRef)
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
        secondaryPendingTasks.handle { showNoCarMarkedDialog2(action) }
    }

    fun showPathFinding(
        siteExternalIdentifier: String,
        poiExternalIdentifier: String,
        animationType: PTRMapAnimationType,
        onComplete: ((String) -> Unit)?
    ) {
        // Deferred so route calculation starts only after the site for the path has been fetched.
        val onActualRouteCalculationStarted = {
            startRouteCalculationOnMap(siteExternalIdentifier, animationType, onComplete)
        }

        this.animationType = animationType
        advertise {
            notifyLoadingStartedLast(it)
        }

        // Queued on secondaryPendingTasks, so path finding waits until onboarding handling
        // releases those tasks.
        secondaryPendingTasks.handle {
            fetchPathSite(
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
        animationType: PTRMapAnimationType,
        categoryName: String,
        onComplete: ((String) -> Unit)
    ) {
        val animation = {
            animateSitePoiCategory(
                site,
                animationType,
                onComplete
            )
        }

        this.animationType = animationType
        this.advertise {
            notifyDidStartLoading3(it)
        }

        // The site is shown right away while the category lookup waits in pendingTasks.
        runShowSite(site = site)


        pendingTasks.handle {
            fetchCategoryForSite(
                site,
                categoryName,
                onComplete,
                animationType,
                animation
            )
        }
    }

    fun showPoiDetails(
        poi: Poi,
        animationType: PTRMapAnimationType,
        origin: PTRPoiEventOrigin,
        onComplete: ((String) -> Unit)?
    ) {
        val callback = {
            showPoiDetailsFromBinding(
                poi,
                animationType,
                origin,
                onComplete
            )
        }

        this.animationType = animationType
        this.advertise { notifyMapLoading(it) }

        // The POI's site is brought up first so the POI can be shown on it.
        runShowSite(poi = poi)

        showPoi(poi, animationType, origin, onComplete, callback)
        pointr?.analyticsManager?.addDisplayMapEvent(poi)
    }

    internal fun showPoiDetailsInternal(
        poi: Poi,
        animationType: PTRMapAnimationType,
        origin: PTRPoiEventOrigin,
        onComplete: (PTRBaseError?) -> Unit
    ) {
        // Set before loading so the automatic camera behaviour treats this as a user action.
        userInteractionOccurred = true
        restorePoiDetails()

        // Requires the POI to have a level; a POI without one throws here.
        val poiLevel: Level = poi.level!!

        loadLevel(poiLevel, animationType, true) { error ->
            onPoiDetailsLoaded(poi, origin, onComplete, error)
        }
    }

    internal fun showPoiDetailsView(
        poiDetailsModel: PoiDetailsModel,
        isFromNavigation: Boolean,
        origin: PTRPoiEventOrigin
    ) {
        // The binding is captured once so the UI-thread task uses the same instance checked for
        // null.
        val binding = mapWidgetBinding
        if (binding == null) {
            Plog.e("ViewBinding is null: $isFromNavigation")
            return
        }
        uiExecutor.runOnUiThread {
            showPoiDetails2(binding, poiDetailsModel, isFromNavigation, origin)
        }
    }

    internal fun showRateUsDialog() {
        // The idle listener is removed so the rating prompt is not triggered again while this one
        // is open.
        mapWidgetBinding?.pointrMapFragmentRootCoordinatorLayout?.setUserIdleListener(null)

        rateExperienceDialog?.dismiss()
        rateExperienceDialog = RateYourExperienceDialog(
            requireContext(),
            onRatingSelected = { rating ->
                showRateExperience(rating)
            },
            onDismiss = {
                onRateExperienceDismissed()
            }
        )

        // The rating dialog can only close through its own callbacks, not by back press or an
        // outside tap.
        rateExperienceDialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
        Pointr.getPointr()?.analyticsManager?.addRateExperienceShownEvent()
    }

    fun showRouteSummary(destination: Poi) {
        pendingTasks.handle { showPoiOnUi(destination) }
    }

    fun showSite(
        site: Site,
        animationType: PTRMapAnimationType,
        onComplete: ((String) -> Unit)
    ) {
        val animation = {
            animateSite(
                site,
                animationType,
                onComplete
            )
        }

        this.animationType = animationType
        this.advertise { notifyRouteLoading(it) }

        showSiteWithRetry(site, animationType, animation, onComplete)
    }

    internal fun showToastMessage(toastMessageModel: ToastMessageModel) {
        // Off the UI thread the toast is posted straight to the main looper; on the UI thread it
        // waits in secondaryPendingTasks until those tasks are released.
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread { showToastMessageNow(toastMessageModel) }
            return
        } else {
            secondaryPendingTasks.handle { showToast(toastMessageModel) }
        }
    }

    internal fun showWebPage(uri: Uri) {
        // Only one web view dialog is kept; a new page replaces and dismisses the previous one.
        webViewDialog?.dismiss()
        webViewDialog = FullScreenWebViewDialog(requireContext(), uri.toString())
        webViewDialog?.show()
    }

    internal fun showWidgetComponents() {
        uiExecutor.runOnUiThread { updateMapWidgetView() }
    }

    internal fun startNavigation(locationAware: LocationAware, onComplete: ((String) -> Unit)?) {
        val binding = mapWidgetBinding
        // Without the view binding no route can be shown, so the caller gets the error message
        // through onComplete instead of silence.
        if (binding == null) {
            val error = PTRBaseError(ErrorCause.MapViewBindingNull)
            Plog.e(error.message)
            onComplete?.invoke(error.message)
            return
        }

        // A second start while navigating is ignored and onComplete is not invoked.
        if (isNavigating) {
            Plog.v("There is already an active navigation")
            return
        }

        // Reset before a new calculation so a cancel from an earlier session does not affect this
        // one.
        navigationCancelled = false
        // Only one path calculation can be in flight: compareAndSet lets the first caller flip the
        // flag and start routing, while concurrent callers return without a callback.
        if (calculatingNavigation.compareAndSet(false, true)) {
            advertise { setPoiLoadingIfPoi(locationAware, binding, it) }
            mapFragment?.routeWorker?.calculatePath(this, locationAware) { error, session ->
                onPathSessionResult(onComplete, locationAware, binding, error, session)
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
        onComplete: (String) -> Unit
    ) {
        // Requires the data manager to be set; calling before it is assigned throws.
        ptrMapWidgetDataManager!!.findLevelByInternalIds(
            sid,
            bid,
            levelIndex
        ) { level, building, site, error ->
            onLevelScroll(
                point,
                zoomLevel,
                padding,
                onComplete,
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

    private fun notifyDidShowComponents(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidShowComponents()
    }

    private fun setImageViewAndShowDialog(dialog: Dialog, view: ImageView, drawableRes: Int) {
        // Nothing is shown when the fragment has no context or the drawable cannot be resolved.
        context?.let { context ->
            ContextCompat.getDrawable(context, drawableRes)?.let { drawable ->
                showDialogWithImage(dialog, view, drawable)
            }
        }
    }

    private fun handleShowResult(
        onComplete: (String?) -> Unit,
        retryAction: () -> Unit,
        error: PTRBaseError?
    ) {
        // On error the listeners get a retry action and onComplete is never called; on success
        // onComplete gets null and loading-finished is announced.
        if (error != null) {
            advertise { notifyLoadingFailed(error, retryAction, it) }
            return
        }
        onComplete(null)
        advertise { notifyLoadingFinished(it) }
    }

    private fun handleOnboardingState() {
        welcomeDialog?.dismiss()
        // Onboarding is skipped once the stored "POINTR_ON_BOARDING_STATE" flag is true; only an
        // explicit true skips it, so a missing flag or missing store still falls through to the
        // enabled check.
        if (pointr?.keyValueStore?.getCommonBoolean("POINTR_ON_BOARDING_STATE") != true) {
            // The widget configuration takes precedence over the global UI configuration
            val isOnboardingEnabled = widgetConfiguration?.isOnboardingEnabled
                ?: currentUserInterfaceConfiguration()?.isOnboardingEnabled ?: true
            if (isOnboardingEnabled) {
                // When the map is not yet marked ready, queued mark-my-car operations are flushed
                // before the onboarding task is queued, so they run ahead of onboarding; the flag
                // is then left false.
                if (!mapReady) {
                    markMyCarPendingTaskHandler.runPendingOperations()
                    mapReady = false
                }
                // Returning here leaves secondaryPendingTasks unflushed, so anything queued there
                // waits until a later call reaches the final runPendingOperations.
                markMyCarPendingTaskHandler.handle { showOnboarding() }
                return
            }
        }
        // Reached when onboarding is already done or disabled; releases the tasks queued through
        // secondaryPendingTasks, such as the no-car dialog, path finding and toasts.
        secondaryPendingTasks.runPendingOperations()
    }

    /**
     * Kept in the companion object so at most one rating and one welcome dialog exist across all
     * instances of this fragment; earlier ones are dismissed before replacement.
     */
    companion object {
        private var rateExperienceDialog: RateYourExperienceDialog? = null
        private var welcomeDialog: PTRWelcomeDialog? = null
    }
}
