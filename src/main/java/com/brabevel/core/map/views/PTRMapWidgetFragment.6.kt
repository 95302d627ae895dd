package com.brabevel.core.map.views

import android.app.Dialog
import androidx.fragment.app.FragmentManager
import com.brabevel.PointrDataLookup
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.PTRDeepLinkActionType
import com.brabevel.core.management.models.PTRDeepLinkLocationType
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
import com.brabevel.core.map.models.PTRDeepLinkAction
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
import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.core.map.models.events_listeners.TrackingModeEventsListener
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import java.util.concurrent.atomic.AtomicBoolean

class PTRMapWidgetFragment : PTRFragment() {

    internal var userSelectedLevel: Level? = null
    internal var userSelectedBuilding: Building? = null
    internal var userSelectedPoi: Poi? = null
    internal var userSelectedSite: Site? = null

    /**
     * Only true values are logged; resetting to false is stored silently.
     */
    var userInteractionOccurred: Boolean = false
        set(value) {
            if (value) {
                Plog.v("User interaction occurred")
            }
            field = value
        }

    private var pendingAction: (() -> Unit)? = null

    internal var didShowComponents = false

    internal var isNavigating = false
    /**
     * Atomic so that checking and setting the navigation calculation flag cannot interleave
     * between threads.
     */
    internal var calculatingNavigation: AtomicBoolean = AtomicBoolean(false)
    private var deepLinkAction = null as PTRDeepLinkAction?

    // Dialogs
    internal var dialog: Dialog? = null

    internal var routeCancelled = false

    private var webViewDialog: FullScreenWebViewDialog? = null

    // Navigation
    internal var navigationCancelled = false

    var mapTrackingModeButton: PTRMapTrackingModeButton? = null

    // Fragments
    var mapFragment: PTRMapFragment? = null
    var searchFragment: SearchFragment? = null

    private val pendingTasks = PendingTasksHandler()
    private val secondaryPendingTasks = PendingTasksHandler()
    /**
     * Each handler is held through the PTRHandler delegate; the property names do not match their
     * handler types, so the setters below show which event type each one holds.
     */
    private var getMainHandler: MapWidgetEventsHandler? by PTRHandler()
    private var getBackgroundHandler: SearchEventsHandler? by PTRHandler()
    private var getAnimationHandler: PoiDetailsEventsHandler? by PTRHandler()
    private var getLocationHandler: MarkMyCarDetailsEventsHandler? by PTRHandler()
    private var getErrorHandler: RouteSummaryEventsHandler? by PTRHandler()
    private var getRouteHandler: LevelSelectorEventsHandler? by PTRHandler()
    private var getPoiHandler: PathFindingEventsHandler? by PTRHandler()
    private var getPathHandler: PathUpdatesEventHandler? by PTRHandler()
    private var getBuildingHandler: MapEventsHandler? by PTRHandler()
    private var getPoiHandler2: MarkMyCarButtonEventsListener? by PTRHandler()
    private var getRouteSummaryHandler: ExitButtonEventsHandler? by PTRHandler()
    private var getInfoButtonEventsHandler: InfoButtonEventsListener? by PTRHandler()
    private var getLocationUpdatesEventsHandler: LocationUpdatesEventsHandler? by PTRHandler()
    private var getTrackingModeEventsHandler: TrackingModeEventsHandler? by PTRHandler()
    private var getToastMessageEventsHandler: ToastMessageEventsHandler? by PTRHandler()
    private val uiExecutor: PointrExecutor
    private var advertiser: PTRAdvertiserImpl
    internal lateinit var ptrMapWidgetDataManager: PointrDataLookup
    private var animationType: PTRMapAnimationType? = null

    fun performDeepLinkAction(deepLinkAction: PTRDeepLinkAction,
                              animationType: PTRMapAnimationType,
                              onComplete: (String) -> Unit) {

        // The action is stored before dispatch, so it remains readable after the branch for its
        // type has started.
        this.deepLinkAction = deepLinkAction;

        // Each branch casts the action to the subclass matching its type; an action whose type
        // does not match its class throws ClassCastException here.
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
                // Only a poi destination starts pathfinding; every other location type is cast to
                // a coordinate location, and only its site is shown.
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
                // The site comes from the source location; a non-poi source is treated as a
                // coordinate location.
                if (locationToShow.type == PTRDeepLinkLocationType.poi) {
                    siteInternalIdentifier = (locationToShow as PTRDeepLinkPoiLocation).siteInternalIdentifier;
                } else {
                    siteInternalIdentifier = (locationToShow as PTRDeepLinkCoordinateLocation).siteInternalIdentifier;
                }
                showSite(siteInternalIdentifier);
            }
            PTRDeepLinkActionType.car -> {
                // For car and mcar the action is turned into a triple whose first, second and
                // third values are passed in that order as the first three arguments to the car
                // detail calls.
                val carDetails = deepLinkLocation(deepLinkAction);
                showMyCarDetails(carDetails.first, carDetails.second,
                    carDetails.third, animationType,  false, onComplete);
            }
            PTRDeepLinkActionType.mcar -> {
                val carDetails = deepLinkLocation(deepLinkAction);
                showMarkMyCarDetails(carDetails.first, carDetails.second,
                    carDetails.third, animationType, onComplete = onComplete)
            }
        }
    }

    /**
     * Adds any ToastMessage model into the queue
     *
     * @param toastMessageModel typed full toast model to display
     */
    fun queueToastMessageModel(toastMessageModel: ToastMessageModel) {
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
        // A tracking mode listener is also registered on the tracking mode button, so it is
        // removed there as well as from the advertiser; a button that is already null is skipped.
        if (listener is TrackingModeEventsListener) {
            mapTrackingModeButton?.removeListener(listener)
        }
        advertiser.removeListener(listener)
    }

    internal fun selectMyCar(onComplete: () -> Unit) {
        Plog.v("waiting onboarding to edit saved location")
        // The saved location edit is queued on the secondary pending task queue instead of running
        // now, so it waits for onboarding to finish, as the log line says.
        secondaryPendingTasks.handle { runPendingSaveLocationEdit(this@PTRMapWidgetFragment, onComplete) }
    }

    /**
     * Set the margin between the bottom of this view and parent view
     */
    @Deprecated(
        message = "Use setComponentContainerBottomMargin(bottomMargin) instead",
        replaceWith = ReplaceWith("setComponentContainerBottomMargin(bottomMargin)")
    )
    fun setBottomMargin(bottomMargin: Int) {
        setComponentContainerBottomMargin(bottomMargin)
    }

    fun setComponentContainerBottomMargin(
        marginBottom: Int,
        animated: Boolean = false,
        duration: Long = 0,
        onComplete: (() -> Unit)? = null
    ) {
        // If the binding or container is not inflated yet, the margin is ignored and onComplete is
        // never invoked.
        mapWidgetBinding?.bottomViewsContainer?.let {
            applyBottomMargin(it, marginBottom, animated, duration, onComplete)
        }
    }

    fun setExitButtonEventsHandler(handler: ExitButtonEventsHandler?) {
        getRouteSummaryHandler = handler
    }

    fun setInfoButtonEventsHandler(listener: InfoButtonEventsListener?) {
        getInfoButtonEventsHandler = listener
    }

    fun setLevelSelectorEventsHandler(handler: LevelSelectorEventsHandler?) {
        getRouteHandler = handler
    }

    internal fun setLoading(isLoading: Boolean) {
        // The binding is captured before switching threads, so the UI thread update uses the
        // binding that existed when the call was made.
        mapWidgetBinding?.let { binding ->
            uiExecutor.runOnUiThread {
                updateLoadingState(this@PTRMapWidgetFragment, binding, isLoading)
            }
        }
    }

    fun setLocationUpdatesEventsHandler(handler: LocationUpdatesEventsHandler?) {
        getLocationUpdatesEventsHandler = handler
    }

    fun setMapEventsHandler(handler: MapEventsHandler?) {
        getBuildingHandler = handler
    }

    /**
     * Assigns a map widget listener
     * @param handler to be notified of key Map Widget Events
     */
    internal fun setMapWidgetEventsHandler(handler: MapWidgetEventsHandler?) {
        getMainHandler = handler
    }

    fun setMarkMyCarButtonEventsHandler(listener: MarkMyCarButtonEventsListener?) {
        getPoiHandler2 = listener
    }

    fun setMarkMyCarEventsHandler(handler: MarkMyCarDetailsEventsHandler?) {
        getLocationHandler = handler
    }

    fun setPathFindingEventsHandler(handler: PathFindingEventsHandler?) {
        getPoiHandler = handler
    }

    fun setPathUpdatesEventsHandler(handler: PathUpdatesEventHandler?) {
        getPathHandler = handler
    }

    fun setPoiDetailEventsHandler(handler: PoiDetailsEventsHandler?) {
        getAnimationHandler = handler
    }

    fun setPointrBrandRelativeBottomMargin(
        marginBottom: Int,
        animated: Boolean,
        duration: Long,
        onComplete: (() -> Unit)?
    ) {
        // As with the component container, a missing brand view means no margin change and no
        // onComplete call.
        mapWidgetBinding?.brandView?.let { applyBottomMargin(it, marginBottom, animated, duration, onComplete) }
    }

    fun setRouteSummaryEventsHandler(handler: RouteSummaryEventsHandler?) {
        getErrorHandler = handler
    }

    fun setSearchEventsHandler(handler: SearchEventsHandler?) {
        getBackgroundHandler = handler
    }

    fun setToastMessageEventsHandler(handler: ToastMessageEventsHandler?) {
        getToastMessageEventsHandler = handler
    }

    /**
     * Assigns a listener for tracking mode events
     * @param handler to be notified of tracking mode events
     */
    fun setTrackingModeEventsHandler(handler: TrackingModeEventsHandler?) {
        getTrackingModeEventsHandler = handler
    }

    /**
     * Prepare and show the map widget at the provided container ID
     * @param fragmentManager where to show the map widget
     * @param container the id of the view to place the map widget in
     */
    fun show(fragmentManager: FragmentManager, container: Int): PTRMapWidgetFragment {
        // Without a Pointr instance nothing is committed and the same fragment is returned
        // unchanged, so callers can still chain on the result.
        if (pointr == null) {
            Plog.w(ErrorCategory.PointrFailure, ErrorCause.PointrFailedToStart)
            return (this)
        }
        // A stopped Pointr only logs a warning; unlike the null case, the widget is still attached
        // below, so it can appear before data is available.
        if (pointr?.state == Pointr.State.OFF) {
            Plog.w(ErrorCategory.PointrFailure, ErrorCause.PointrNotRunning)
        }
        // Committing a transaction on a destroyed FragmentManager throws, so the method returns
        // before any fragment removal or replace is attempted.
        if (fragmentManager.isDestroyed) {
            Plog.e("Fragment Manager is destroyed")
            return this
        }
        // A leftover progress fragment is removed before the widget is attached so it is not left
        // on screen next to the map.
        val progressFragment =
            fragmentManager.findFragmentByTag("PTR_Progress_Fragment_Tag")
        if (progressFragment != null) {
            fragmentManager.beginTransaction().remove(progressFragment).commitAllowingStateLoss()
        }
        // Any earlier widget under the same tag is removed first, so at most one fragment is
        // registered under "NewMapWidgetFragment_tag" after the replace.
        val widgetFragment = fragmentManager.findFragmentByTag("NewMapWidgetFragment_tag")
        if (widgetFragment != null) {
            fragmentManager.beginTransaction().remove(widgetFragment).commitAllowingStateLoss()
        }
        // commitAllowingStateLoss lets show() run after the host has saved its state without
        // throwing; the cost is that this transaction can be lost if the host is later restored.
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
        animationType: PTRMapAnimationType,
        onComplete: (String) -> Unit
    ) {
        fun showTheBuilding() {
            showBuildingSite(this, building, animationType, onComplete)
        }
        // The animation type is stored before the retry starts, so later steps read the type used
        // for this request.
        this.animationType = animationType
        // Loading start is announced before the building is resolved; the retry helper receives
        // onComplete so the request can still finish if the building is never shown.
        advertise { it.dispatchLoadingStart() }
        showBuildingWithRetry(building, animationType, ::showTheBuilding, onComplete)
    }

    internal fun showDataLoadMessages(ptrDataLoadState: PtrDataLoadState) {
        // Data load toasts go through the primary pending task queue, so their timing follows that
        // queue's conditions and not the moment the state arrives.
        pendingTasks.handle { updateDataLoadToast(ptrDataLoadState, this@PTRMapWidgetFragment) }
    }

    /**
     * Shows the "Determining location" dialog
     */
    internal fun showDeterminingLocationDialog() {
        // Dialogs must be created on the UI thread, so this call and the error dialog below can be
        // made from any thread.
        uiExecutor.runOnUiThread { showLowHeadingAccuracyDialog(this@PTRMapWidgetFragment) }
    }


    /**
     * Shows an error dialog for the given error
     */
    internal fun showErrorDialog(error: PTRError, primaryButton: PTRDialog.PtrDialogButtonModel?, secondaryButton: PTRDialog.PtrDialogButtonModel?) {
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
        animationType: PTRMapAnimationType,
        shouldZoomToLevel: Boolean,
        onComplete: (String) -> Unit
    ) {
        fun showTheLevel() {
            showLevelSite(level, this, animationType, onComplete)
        }
        this.animationType = animationType
        // Levels announce a route loading start, unlike the plain loading start announced for
        // buildings.
        advertise { it.dispatchRouteLoadingStart() }
        // The retry helper receives showTheLevel, so the level is shown only once the retry allows
        // it, with the zoom flag passed separately.
        showLevelWithRetry(level, animationType, shouldZoomToLevel, ::showTheLevel, onComplete)
    }
}
