package com.brabevel.core.map.views

import android.app.Dialog
import com.brabevel.PointrDataLookup
import com.brabevel.core.R
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.TrackingModeEventsListener
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.poi.PoiDetailsView
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.internal.advertise
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class PTRMapWidgetFragment : PTRFragment() {

    private var trackingModeButton: PTRMapTrackingModeButton? = null
    private var currentLevel: Level? = null
    private var activeToastMessage: ToastMessageModel? = null
    private var pendingAction: (() -> Unit)? = null
    private var isViewReady = false
    private var isNavigating = false
    private var deepLinkAction: PTRDeepLinkAction? = null
    private var ptrDialog: Dialog? = null
    private var routeCancelled = false
    private var fullScreenWebViewDialog: FullScreenWebViewDialog? = null
    private var navigationCancelled = false
    private var mapFragment: PTRMapFragment? = null
    private var mapEventsHandler: MapEventsHandler? = null
    private val logTag: String
    private val pendingTasksHandler: PendingTasksHandler
    private val executorService: ExecutorService
    private val mapHandler: PTRHandler
    private val toastHandler: PTRHandler
    private val searchHandler: PTRHandler
    private val poiHandler: PTRHandler
    private val levelHandler: PTRHandler
    private val locationHandler: PTRHandler
    private val navigationHandler: PTRHandler
    private val uiExecutor: PointrExecutor
    private var advertiser: PTRAdvertiserImpl
    private var ptrMapWidgetDataManager: PointrDataLookup
    /**
     * Lazy so the string is resolved only when first used, after a context is likely attached;
     * with no context the content is empty.
     */
    private val contentUpdatingToastMessage by lazy { createContentUpdatingToast(this) }
    private var mapAnimationType: PTRMapAnimationType
    private var calculatingNavigation: AtomicBoolean
    private val pollIntervalMs: Long

    fun addAnnotation(ptrMapViewMarker: PTRMapViewMarker, level: Level) {
        mapFragment?.addAnnotation(ptrMapViewMarker, level)
    }

    fun addAnnotations(ptrMapViewMarkerList: ArrayList<PTRMapViewMarker>, level: Level) {
        mapFragment?.addAnnotations(ptrMapViewMarkerList, level)
    }

    /**
     * Tracking mode listeners are also registered on the button, and every listener goes to the
     * advertiser as well.
     */
    fun addListener(listener: PTRListener) {
        if (listener is TrackingModeEventsListener) {
            trackingModeButton?.addListener(listener)
        }
        advertiser.addListener(listener)
    }

    internal fun advertise(op: (PTRListener) -> Unit) {
        advertiser.advertise { listener: PTRListener -> op(listener) }
    }

    internal fun advertiseSetRichModelAndShow(
        poiDetailsView: PoiDetailsView,
        poiDetailsModel: PoiDetailsModel,
        isFromNavigation: Boolean,
        origin: PTRPoiEventOrigin
    ) {
        // Rich POI details are advertised only when a details events handler is present.
        if (poiDetailEventsHandler != null) {
            advertise { listener ->
                setRichModelAndShow(poiDetailsView, poiDetailsModel, isFromNavigation, origin, listener)
            }
        }
    }

    internal fun advertiseTrackingModeToastMessage(
        trackingMode: MapTrackingMode,
        previousMode: MapTrackingMode
    ) {
        // While a path session is active, tracking mode toasts are suppressed entirely and any
        // toast left from an earlier mode is removed rather than replaced.
        if (mapFragment?.currentPathSession != null) {
            val toastMessage: ToastMessageModel? = activeToastMessage
            if (toastMessage != null) {
                dismissToastMessage(toastMessage)
            }

            activeToastMessage = null

            return
        }

        // Without an attached context no title can be resolved, so nothing is shown.
        val context = context
        if (context != null) {
            val title = context.ptrString(trackingMode.visibleNameResourceId)
            // Built once with the timed defaults; the NO_TRACKING persistent path below changes
            // priority, duration and action on this same instance.
            val newNoTrackingToastMessage = ToastMessageModel(
                "TOAST_MESSAGE_TYPE_TRACKING_MODE_NO_TRACKING",
                title,
                Companion.theme.foregroundColor.v600,
                duration = pollIntervalMs,
                priority = 50,
            ) { clickHandler: () -> Unit -> ignoreEvent(clickHandler) }

            if (trackingMode == MapTrackingMode.NO_TRACKING) {
                // Coming out of NOT_AVAILABLE, the toast is shown only when the current location
                // is on the site the map shows; with no site loaded, the check is skipped.
                if (previousMode == MapTrackingMode.NOT_AVAILABLE) {
                    val models = this.activeToastMessage
                    if (models != null) {
                        dismissToastMessage(models)
                    }
                    activeToastMessage = null

                    val site = mapFragment?.site
                    if (site != null) {
                        val location = mapFragment?.locationWorker?.currentLocation
                        if (location?.site != site) {
                            return
                        }
                    }
                }

                // When the toast is not meant to persist, any earlier one is cleared and a timed
                // toast is queued instead of the permanent one.
                if (!this.shouldNoTrackingShowAlways) {
                    Plog.v("No tracking mode toast message should not be shown always")

                    val oldNoTrackingModels: ToastMessageModel? =
                        this.activeToastMessage
                    if (oldNoTrackingModels != null) {
                        dismissToastMessage(oldNoTrackingModels!!)
                    }
                    this.activeToastMessage = null

                    // Repeated NO_TRACKING updates queue nothing, so the user sees the timed toast
                    // once per entry into the mode.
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
                // A duration of zero keeps the toast until it is dismissed, and priority 30 is
                // below the 50 used for the timed variant.
                newNoTrackingToastMessage.duration = 0

                // The action dismisses this same toast before forwarding the click, so
                // activeToastMessage is the one that gets removed.
                newNoTrackingToastMessage.action = { dismissToastAndClick(newNoTrackingToastMessage) }

                // Stored so the next tracking mode change can dismiss this permanent toast; timed
                // toasts are queued without being stored.
                activeToastMessage = newNoTrackingToastMessage
                queueToastMessageModel(newNoTrackingToastMessage)
                return
            }

            // For every other mode, the previous toast is replaced by a timed one named after the
            // new mode.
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
        val mapWidgetBinding = mapWidgetBinding
        if (mapWidgetBinding == null) {
            Plog.e(
                ErrorCategory.InternalError, ErrorCause.MapViewBindingNull
            )
            return
        }

        advertise { listener ->
            setPoiDetailsLoading(mapWidgetBinding, listener)
        }

        // Reset before starting so a cancel from an earlier request does not suppress this one's
        // result.
        this.routeCancelled = false

        // Only the caller that flips the flag from false to true starts a calculation; while one
        // is in flight, later calls still show the loading state but start no second route
        // request. The flag is cleared by endNavigation and cancelRouteCalculation.
        if (calculatingNavigation.compareAndSet(false, true)) {
            Plog.v("Calculating route summary")
            mapFragment?.routeWorker?.calculateRoute(
                this,
                poi
            ) { error: PTRBaseError?, path: Path? ->
                onDirectionsPathReady(
                    poi,
                    this,
                    mapWidgetBinding,
                    error,
                    path
                )
            }
        }
    }

    /**
     * Off the UI thread the work is posted, since ending navigation touches views; on the UI
     * thread the cancelled flag is set after endNavigation has run.
     */
    internal fun cancelNavigation() {
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread(
                ::cancelNavigationDeferred
            )
        } else {
            endNavigation()
            this.navigationCancelled = true
        }
    }

    /**
     * Re-posts itself to the UI thread so cancelling and the flag updates happen in the same
     * thread as the view work.
     */
    internal fun cancelRouteCalculation() {
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread { cancelRouteCalculation() }
            return
        }
        mapFragment?.routeWorker?.cancel()
        this.isNavigating = false
        this.calculatingNavigation.set(false)
        this.routeCancelled = true
    }

    fun dismissToastMessage(toastMessageModel: ToastMessageModel) {
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread { dismissToastMessage(toastMessageModel) }
            return
        }
        advertise { listener -> notifyToastMessageDismissed(toastMessageModel, listener) }
    }

    internal fun endNavigation() {
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread(::endNavigationOnFragment)
        } else {
            mapFragment?.routeWorker?.cancel()

            mapWidgetBinding?.pathFindingView?.hide()

            // The dismissed event is sent only when navigation was active, so repeated calls do
            // not notify listeners again.
            if (this.isNavigating) {
                advertise(::notifyPathfindingDismissed)
            }

            this.isNavigating = false
            // Clearing the flag lets the next calculateRouteSummaryForPoi start a new route.
            this.calculatingNavigation.set(false)
        }
    }

    internal fun focusMapOnPoi(
        poiDetailsModel: PoiDetailsModel,
        zoomToDefault: Boolean,
        onComplete: ((PTRBaseError?) -> Unit)?
    ) {
        val mapWidgetBinding = mapWidgetBinding
        if (mapWidgetBinding == null) {
            Plog.e(
                ErrorCategory.InternalError, ErrorCause.MapViewBindingNull
            )
            // The error callback runs on the executor instead of the calling thread, as with the
            // other failure paths below.
            executorService.submit {
                reportMapViewBindingNull(onComplete)
            }
            return
        }

        val poiLevel = poiDetailsModel.poi.location.level
        // A POI without a level cannot be placed on the map; this path returns without calling
        // onComplete.
        if (poiLevel == null) return

        // When the POI is on the level already selected, the map only animates; otherwise the
        // level is shown first and the focus continues in the refresh callback.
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
                    onLevelChanged(
                        this,
                        poiDetailsModel,
                        zoomToDefault,
                        onComplete,
                        poiLevel,
                        levelName
                    )
                }
            )
        }
    }

    internal fun focusMapOnPoiWithTiltedMap(
        poi: Poi,
        onComplete: ((PTRBaseError?) -> Unit)?
    ) {
        val mapFragment1 = mapFragment
        // The scroll is broadcast before focusing, so tracking mode can react to the map being
        // moved by code.
        mapFragment1?.trackingModeWorker?.broadcastMapScroll()

        val poiLevel = poi.location.level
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

        // A building with no known zoom is reported as a configuration error rather than focused
        // at some default zoom.
        val zoomLevel = mapFragment?.siteBuildingGeometryManager?.zoomForBuilding(poiBuilding)
        if (zoomLevel != null) {
            // Changing level notifies listeners first, then fits the level bounds tilted without
            // animation; the POI focus finishes in the callback.
            if (poiLevel != mapFragment?.mapDataWorker?.currentLevel) {
                mapFragment?.mapEventsWorker?.notifyLevelChanged(poiLevel, false)

                mapFragment?.mapDataWorker?.focusOnLevelBounds(
                    poiLevel,
                    true,
                    PTRMapAnimationType.none,
                    userInterfaceConfiguration?.quickAccessTiltAngleInDegrees ?: 45.0
                ) { error ->
                    onPoiFocusResult(this, poi, zoomLevel, onComplete, error)
                }
            } else {
                mapFragment?.focus(
                    poi.location.lat,
                    poi.location.lon,
                    tilt = userInterfaceConfiguration?.quickAccessTiltAngleInDegrees ?: 45.0,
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
        onComplete: (String) -> Unit
    ) {
        // Deferred step handed to onSiteLoaded, which decides whether to show the site by
        // identifier.
        val nextStep = { showSiteById(this, siteInternalIdentifier, animationType, onComplete) }
        // Looks up the level from the site and building internal identifiers and the level index;
        // the load result and any error go to onSiteLoaded.
        ptrMapWidgetDataManager.findLevelByIndex(
            siteInternalIdentifier,
            buildingInternalIdentifier,
            levelIndex
        ) { level, building, site, loadError ->
            onSiteLoaded(this, onComplete, animationType, nextStep, latitude, longitude, level, building, site, loadError)
        }
    }

    companion object {
        private fun ignoreSiteIdentifier(siteIdentifier: String?) {
        }

        private inline fun notifyDidEndLoading(it: PTRListener) {
            (it as? MapWidgetEventsListener)?.onDidEndLoading(null)
        }

        private inline fun ignoreLevelName(ignored: String?) {
        }

        private fun ignoreBuildingName(ignored: String?) {
        }

        private fun ignoreSiteName(ignored: String?) {
        }

        /**
         * A full-width toast with the lowest priority here, 10, shown for 30000 ms, which is 30
         * seconds.
         */
        private inline fun createContentUpdatingToast(fragment: PTRMapWidgetFragment): ToastMessageModel {
            val context = fragment.context
            val content = context?.ptrString(R.string.updating_content) ?: ""
            return ToastMessageModel(
                "TOAST_MESSAGE_TYPE_CONTENT_UPDATING",
                content,
                Companion.theme.themeColor.baseColor,
                priority = 10,
                duration = 30000L,
                full = true
            )
        }

        private fun ignoreExternalIdentifier(externalIdentifier: String?) {
        }
    }
}
