package com.brabevel.core.map.views

import android.content.DialogInterface
import android.view.View
import com.brabevel.MapWidgetBinding
import com.brabevel.core.geojson.Feature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRDeepLinkActionType
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.MarkMyCarDetailsEventsHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.SHOW_API_STAGES
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.core.map.models.events_listeners.InfoButtonEventsListener
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.models.events_listeners.PoiDetailEventsListener
import com.brabevel.core.map.models.events_listeners.ToastMessageEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.positioning.model.LocationAware
import com.brabevel.core.util.PointrExecutor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class PTRMapWidgetFragment : PTRFragment() {

    private var mapWidgetConfiguration: PTRMapWidgetConfiguration? = null

    // Runs once the displayed site is ready; cleared when the widget reports an error.
    private var onSiteShown: (() -> Unit)? = null
    private var isNavigationActive: Boolean = false
    private var pendingDeepLink: PTRDeepLinkAction? = null
    private var isNavigationDisabled: Boolean = false
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private val siteShownTasks: PendingTasksHandler = PendingTasksHandler()
    private val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val pointrExecutor: PointrExecutor = PointrExecutor()
    private val navigationTasks: PendingTasksHandler = PendingTasksHandler()
    private val pendingMarkMyCarOperations: PendingTasksHandler = PendingTasksHandler()
    private val locationServicesStateListenerForWayfinding = object : PTRListener {}
    private var mapAnimationType: PTRMapAnimationType? = null

    // Guards against starting more than one navigation calculation at a time.
    private var isCalculatingNavigation = AtomicBoolean(false)

    /**
     * Returns onHandled's result when the sheet exists. Without a sheet, onHandled is never called
     * and Unit is returned.
     */
    private fun handleSavedLocationEditing(onHandled: (() -> Unit)?): Unit? {
        Plog.v("Pending actions are handled for editing saved location")
        val markMyCarSheet = getMapWidgetBinding()?.markMyCarBottomSheet
        if (markMyCarSheet != null) {
            advertise { notifyMarkMyCarEdit(markMyCarSheet, it) }
            return onHandled?.invoke()
        }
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

    private fun onInfoButtonClick(binding: MapWidgetBinding, view: View) {
        advertise { notifyInfoButtonClicked(binding, it) }
    }

    private fun notifyInfoButtonClicked(binding: MapWidgetBinding, listener: PTRListener) {
        (listener as? InfoButtonEventsListener)?.onInfoButtonClicked(this, binding.infoButton)
    }

    private fun notifyMarkMyCarClose(markMyCarSheet: MarkMyCarBottomSheet, listener: PTRListener) {
        (listener as? MarkMyCarDetailsEventsHandler)?.onMarkMyCarDetailsEvent(markMyCarSheet, MarkMyCarDetailsEvent.Close)
    }

    private fun displayToastMessage(toastMessageModel: ToastMessageModel) {
        showToastMessage(toastMessageModel)
    }

    private fun notifyToastMessageTapped(toastMessageModel: ToastMessageModel, listener: PTRListener) {
        (listener as? ToastMessageEventsListener)?.onToastMessageTapped(toastMessageModel)
    }

    /**
     * The dialog is shown only when asked for and mark-my-car is enabled. Otherwise, including
     * when the configuration is null, queued mark-my-car work runs at once.
     */
    private fun onMarkMyCarCheckResult(shouldShowDialog: Boolean, isDismissed: Ref.BooleanRef) {
        val configuration = mapWidgetConfiguration
        if (shouldShowDialog && configuration != null && configuration.isMarkMyCarEnabled) {
            Plog.v("Showing mark my car dialog")
            showMarkMyCarDialog(::onMarkMyCarDialogAction) { onMarkMyCarDialogDismissed(isDismissed) }
        } else {
            pendingMarkMyCarOperations.runPendingOperations()
        }
    }

    private fun onMarkMyCarDialogDismissed(isDismissed: Ref.BooleanRef) {
        Plog.v("Dismissed mark my car dialog")
        isDismissed.element = true
        val markMyCarSheet = getMapWidgetBinding()?.markMyCarBottomSheet ?: return
        advertise { notifyMarkMyCarDismissed(markMyCarSheet, it) }
    }

    /**
     * Stores the error in the shared reference so handleCarAction can see it. On error the
     * site-shown callback is dropped and the caller gets the message.
     */
    private fun onWidgetError(internalError: Ref.ObjectRef<String?>, onComplete: ((String?) -> Unit)?, error: String?) {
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
        // Runs its checks in order. A disabled feature is reported to the caller, while a widget
        // error or a dismissed dialog returns without calling onComplete.
        val configuration = mapWidgetConfiguration
        if (configuration != null && !configuration.isMarkMyCarEnabled) {
            onComplete?.invoke("Mark my car feature is disabled.")
            return
        }
        val error = internalError.element
        if (error != null) {
            Plog.w("Will not continue with car action due to widget error: $error")
            return
        }
        val myCarFeature: Feature? = Pointr.getPointr()?.myCarFeature
        Plog.v("Saved location: $myCarFeature")
        // Set by onMarkMyCarDialogDismissed through the shared reference, so dismissing the dialog
        // stops any later car action.
        if (isDismissed.element) {
            Plog.v("Marking my car dismissed")
            return
        }
        // A car is newly marked only when no car is saved and the pending deep link is not a car
        // action. Otherwise the saved car is selected, or the user is offered an edit.
        if (pendingDeepLink?.type != PTRDeepLinkActionType.car && myCarFeature == null) {
            Plog.v("Marking car")
            markMyCar { onMarkMyCarDone(onComplete) }
        } else {
            Plog.v("Selecting car or trying to edit")
            selectMyCar { onSelectMyCarDone(onComplete) }
        }
    }

    private fun notifyDidStartLoading(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidStartLoading()
    }

    /**
     * Calls showSite again with the same arguments.
     */
    private fun retryShowSite(site: Site, animationType: PTRMapAnimationType, onComplete: (PTRBaseError?) -> Unit) {
        showSite(site, animationType, onComplete)
    }

    private fun showSiteForCategory(
        onComplete: (PTRBaseError?) -> Unit,
        animationType: PTRMapAnimationType,
        retryAction: () -> Unit,
        site: Site?,
        category: PoiCategory?,
        error: PTRBaseError?
    ) {
        displaySite(site)
        // Deferred until siteShownTasks runs, because the category can only be applied after the
        // site display has finished.
        siteShownTasks.handle { onSiteShownForCategory(site, category, error, onComplete, animationType, retryAction) }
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
        // A fetch failure becomes a NoSite error tagged for the category stage, so the error UI
        // can offer retryAction.
        if (error != null) {
            val ptrError = PTRError.NoSite
            val uiError = PTRUIError(ErrorCause.CouldntFetchSite)
            uiError.errorIntent = ErrorIntent.SHOW_CATEGORY
            uiError.setAsShowApiError(SHOW_API_STAGES.Category, retryAction)
            ptrError.ptrUIError = uiError
            showApiError(ptrError, onComplete)
            return
        }
        advertise(::notifyShowCategoryStarted)
        // Set before the background completion is submitted, so the category is shown once the
        // site is ready.
        onSiteShown = { showCategoryOnSite(site, category) }
        backgroundExecutor.submit(Runnable { completeShowCategory(onComplete) })
    }

    private fun showPathOnUiThread(path: Path, poi: Poi) {
        pointrExecutor.runOnUiThread { showPath(path, poi) }
    }

    /**
     * Navigation may only start on the UI thread; any other thread re-posts the call there and
     * returns without doing anything else.
     */
    private fun startNavigation(session: PathSession) {
        if (!PointrExecutor.isUiThread()) {
            pointrExecutor.runOnUiThread { retryStartNavigation(session) }
            return
        }
        // compareAndSet claims the flag in one atomic step, so a second call while a calculation
        // is pending is logged and dropped. Disabled navigation never sets the flag.
        if (!isNavigationDisabled && isCalculatingNavigation.compareAndSet(false, true)) {
            // The session starts only when navigationTasks runs its pending work, and the flag
            // stays set until startPathSession clears it.
            navigationTasks.handle { startPathSession(session) }
            return
        }
        Plog.v("Already calculating navigation.")
    }

    private fun startPathSession(pathSession: PathSession) {
        val binding = getMapWidgetBinding()
        // Without a binding no session is attached, but the calculating flag is still released. If
        // it were not, every later startNavigation would be refused.
        if (binding == null) {
            Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
            isCalculatingNavigation.set(false)
            isNavigationActive = false
            return
        }
        pointr?.permissionManager?.addListener(locationServicesStateListenerForWayfinding)
        mapFragment?.setCurrentPathSession(pathSession)
        advertise { notifyNavigationStarted(binding, it) }
        // The flag is cleared only after the path session is set and listeners are told, so a new
        // request cannot overlap this hand-off.
        isCalculatingNavigation.set(false)
        isNavigationActive = true
        binding.poiDetailsView.hide()
    }

    private fun notifyPoiLoadingFinished(locationAware: LocationAware, binding: MapWidgetBinding, listener: PTRListener) {
        // Only a Poi has a details view loading state, so other location types are ignored.
        if (locationAware !is Poi) {
            return
        }
        (listener as? PoiDetailEventsListener)?.setLoading(binding.poiDetailsView, false)
    }

    private fun notifyPoiDetailsLoadingFinished(binding: MapWidgetBinding, listener: PTRListener) {
        (listener as? PoiDetailEventsListener)?.setLoading(binding.poiDetailsView, false)
    }

    private fun ignoreError(error: PTRBaseError?) {
    }

    private fun notifyNoLevelForLocation(onComplete: ((PTRBaseError?) -> Unit)?) {
        onComplete?.invoke(PTRBaseError(ErrorCause.NoLevelForLocation))
    }

    private fun notifyResult(onComplete: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
        onComplete?.invoke(error)
    }

    /**
     * onComplete runs on the single background thread, not the caller's thread, so it is called
     * after earlier submitted work.
     */
    private fun completeOnExecutor(onComplete: ((PTRBaseError?) -> Unit)?, error: PTRBaseError?) {
        backgroundExecutor.submit(Runnable { notifyCompletion(onComplete, error) })
    }

    private fun onExitButtonClick(binding: MapWidgetBinding, view: View) {
        advertise { notifyExitClicked(binding, it) }
    }

    private fun notifyExitClicked(binding: MapWidgetBinding, listener: PTRListener) {
        (listener as? ExitButtonEventsListener)?.onExitClicked(this, binding.loaderExitButton)
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    // Fades out the fly-over view when the map was opened with the fly-over animation.
    private fun showFlyOverOverlay() {
        // View changes must happen on the UI thread; other threads re-post through the activity,
        // and nothing happens if it is detached.
        if (PointrExecutor.isUiThread()) {
            val flyOverView = getMapWidgetBinding()?.flyOverView ?: return
            // For any other animation type the overlay stays hidden, so it never covers the map.
            if (mapAnimationType != PTRMapAnimationType.flyOver) {
                flyOverView.visibility = View.GONE
                return
            }
            setLoading(false)
            flyOverView.visibility = View.VISIBLE
            flyOverView.alpha = 1.0f
            // Fades from fully opaque to transparent over 2000 ms; setLoading(false) above drops
            // the loader first.
            flyOverView.animate()?.alpha(0.0f)?.setDuration(2000L)?.start()
        } else {
            activity?.runOnUiThread { retryShowFlyOverOverlay() }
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
}
