package com.brabevel.core.map.views

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.view.View
import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.handlers.MarkMyCarDetailsEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.visible
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.SHOW_API_STAGES
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.models.events_listeners.PoiDetailEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.viewmodels.route.RouteSummaryViewModel
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.poi.models.PoiCategory
import com.brabevel.core.util.PointrExecutor
import kotlin.jvm.internal.Ref

class PTRMapWidgetFragment : PTRFragment() {

    private var widgetConfiguration: PTRMapWidgetConfiguration? = null

    private var pendingAction: (() -> Unit)? = null

    private var animateCamera: Boolean = false

    private fun ignoreString(string: String) {

    }

    private var userInteractionOccurred2 : Boolean = false
        set(value) {
            field = value
        }

    private var deepLinkAction: PTRDeepLinkAction? = null
        set(value) {
            field = value
        }

    private var dialog: Dialog? = null

    private var webViewDialog: FullScreenWebViewDialog? = null

    private var mapFragment: PTRMapFragment? = null

    private var searchFragment: SearchFragment? = null

    private var mapEventsHandler: MapEventsHandler? = null

    private val pendingTasks: PendingTasksHandler

    private val siteHandler: PTRHandler

    private val buildingHandler: PTRHandler

    private val levelHandler: PTRHandler

    private val poiHandler: PTRHandler

    private val pathHandler: PTRHandler

    private val categoryHandler: PTRHandler

    private val toastHandler: PTRHandler

    private val markMyCarHandler: PTRHandler

    private val uiExecutor: PointrExecutor

    private val markMyCarPendingTaskHandler: PendingTasksHandler


    private fun ignoreStringOk(s: String) {}

    /**
     * Shows the toast card. The model's values override the theme defaults set earlier in this
     * method.
     */
    private fun showToast(toastMessageFragment: PTRMapWidgetFragment, toastMessageModel: ToastMessageModel) {
        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.visibility = View.VISIBLE

        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.setOnClickListener {
            onToastMessageClicked(toastMessageFragment, toastMessageModel, it)
        }
        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.setCardBackgroundColor(theme.backgroundColor.v1000)

        toastMessageFragment.mapWidgetBinding?.toastMessageText?.text = toastMessageModel.text

        // Hides the image first so that a reused card never shows the previous toast's drawable.
        // The visibility line below then shows it again only when this model has a drawable.
        toastMessageFragment.mapWidgetBinding?.toastMessageImage?.visibility = View.GONE
        toastMessageModel.drawable?.let {
            toastMessageFragment.mapWidgetBinding?.toastMessageImage?.setImageDrawable(it)
        }
        toastMessageFragment.mapWidgetBinding?.toastMessageImage?.visibility = if (toastMessageModel.drawable != null) View.VISIBLE else View.GONE
        toastMessageFragment.mapWidgetBinding?.toastMessageProgressBar?.visibility = if (!toastMessageModel.isProgressBarVisible) View.GONE else View.VISIBLE
        toastMessageFragment.mapWidgetBinding?.toastMessageProgressBar?.indeterminateTintList = ColorStateList.valueOf(theme.themeColor.baseColor)
        toastMessageFragment.mapWidgetBinding?.toastMessageText?.setTextColor(toastMessageModel.textColor ?: theme.foregroundColor.v600)
        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.visible()
        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.alpha = 1f

        // This second background call wins over the theme color set above, so the card always ends
        // up with the model's background color.
        toastMessageFragment.mapWidgetBinding?.toastMessageCard?.setCardBackgroundColor(toastMessageModel.backgroundColor)

        toastMessageFragment.advertise { notifyToastShown(toastMessageModel, it) }

        // Only a positive duration schedules an automatic dismissal. With zero or a negative
        // duration the toast stays until something else dismisses it.
        if (toastMessageModel.duration > 0) {
            toastMessageFragment.mapWidgetBinding?.toastMessageCard?.postDelayed({
                dismissToast(toastMessageFragment, toastMessageModel)
            }, toastMessageModel.duration)
        }
    }

    /**
     * The dialog appears only when permission must be asked and the feature is explicitly enabled.
     * In every other case the queued mark-my-car operations run straight away.
     */
    private fun showMarkMyCarPrompt2(shouldAskForPermission: Boolean, fragment: PTRMapWidgetFragment, userDismissedMarkMyCar: Ref.BooleanRef) {
        if (shouldAskForPermission && fragment.widgetConfiguration?.isMarkMyCarEnabled == true) {
            Plog.v("Showing mark my car dialog")
            fragment.showMarkMyCarDialog(
                action = { fragment.onCarMarkConfirmedAlt() },
                onDismiss = { onMarkMyCarDismissed2(userDismissedMarkMyCar, fragment) }
            )
        } else fragment.markMyCarPendingTaskHandler.runPendingOperations()
    }

    /**
     * On error, the failure goes to handleError with the Level stage and its retry, and listeners
     * are not told that a level was shown. On success, onComplete runs before the listeners are
     * notified.
     */
    private fun onShowLevelResult(onComplete: (PTRBaseError?) -> Unit, fragment: PTRMapWidgetFragment, retryAction: (() -> Unit)?, error: PTRBaseError?) {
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

    /**
     * Marks the dismissal in the shared ref before notifying listeners, so selectMyCarIfEnabled
     * stops even if a listener callback runs first.
     */
    private fun onMarkMyCarDismissed2(userDismissedMarkMyCar: Ref.BooleanRef, fragment: PTRMapWidgetFragment) {
        Plog.v("Dismissed mark my car dialog")
        userDismissedMarkMyCar.element = true
        fragment.mapWidgetBinding?.markMyCarSheet?.let { markMyCarSheet ->
            fragment.advertise { notifyMarkMyCarClosed2(markMyCarSheet, it) }
        }
    }

    /**
     * Stores the init result in the shared ref, which stays null on success. On error it drops
     * pendingAction so the deferred action never runs on a widget that failed to show.
     */
    private fun onWidgetInitResult(internalError3: Ref.ObjectRef<String>, fragment: PTRMapWidgetFragment, onComplete: ((String) -> Unit)?, it: String?) {
        internalError3.element = it
        if (it != null) {
            Plog.w("There has been an error: $it showing the widget. Will not continue.")
            fragment.pendingAction = null
            onComplete?.invoke(it)
        } else Plog.v("All good.")
    }

    /**
     * The checks run in order: feature disabled, widget error, then user dismissal. Only the first
     * one reports back through onComplete. The comparison is "== false", so a null configuration
     * does not count as disabled.
     */
    private fun selectMyCarIfEnabled(fragment: PTRMapWidgetFragment, onComplete: ((String) -> Unit)?, internalError3: Ref.ObjectRef<String>, userDismissedMarkMyCar: Ref.BooleanRef) {
        if (fragment.widgetConfiguration?.isMarkMyCarEnabled == false) {
            onComplete?.invoke("Mark my car feature is disabled.")
            return
        }
        // Reads the error stored by onWidgetInitResult. The shared ref lets the car step see a
        // widget failure that happened earlier.
        val internalError = internalError3.element
        if (internalError != null) {
            Plog.w("Will not continue with car action due to widget error: $internalError")
            return
        }
        // Set by onMarkMyCarDismissed2 when the user closed the mark-my-car dialog, so the car is
        // not selected after dismissal.
        if (userDismissedMarkMyCar.element) {
            Plog.v("Marking my car dismissed")
            return
        }

        fragment.selectMyCar { onMyCarSelected(onComplete) }
    }

    private fun showSiteDeferred(fragment: PTRMapWidgetFragment, siteExternalIdentifier: String, animationType: PTRMapAnimationType, onComplete: ((PTRBaseError?) -> Unit)) {
        fragment.showSite(siteExternalIdentifier, animationType, onComplete)
    }

    private fun onSiteLoaded(fragment: PTRMapWidgetFragment, onComplete: ((PTRBaseError?) -> Unit), animationType: PTRMapAnimationType, lockLevel: Boolean, retryAction: () -> Unit, initialLevel: Level?, building: Building?, it: Site?, error: PTRBaseError?) {
        // The location is updated before the level step is queued, so it reflects the loaded site
        // even if the level later fails.
        fragment.updateLocation(it, building, initialLevel)
        fragment.pendingTasks.handle {
            onLevelLoaded(error, initialLevel, it, fragment, onComplete, animationType, lockLevel, retryAction)
        }
    }

    /**
     * Shows the level only when there is no error and both the site and the initial level are
     * known. Otherwise it reports NoLevel through handleError.
     */
    private fun onLevelLoaded(error: PTRBaseError?, initialLevel: Level?, it: Site?, fragment: PTRMapWidgetFragment, onComplete: ((PTRBaseError?) -> Unit), animationType: PTRMapAnimationType, lockLevel: Boolean, retryAction: () -> Unit) {
        if (error == null && initialLevel != null && it != null) {
            fragment.showLevelWithRetry(initialLevel, animationType, lockLevel, retryAction, onComplete)
        } else {
            // A loaded site with a failed level triggers retryAction at once, before the error is
            // reported.
            if (it != null) retryAction()
            // Falls back to CouldntFetchLevel when the load gave no error but the level or site is
            // missing.
            val cause = error?.cause ?: ErrorCause.CouldntFetchLevel
            val uiError = PTRUIError(cause)
            uiError.errorIntent = ErrorIntent.SHOW_LEVEL
            // The stage tells the retry which step failed. With no site the failure is in the Site
            // stage, otherwise in the Level stage.
            uiError.setAsShowApiError(if (it == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Level, retryAction)
            fragment.handleError(PTRError.NoLevel.also { it.ptrUIError = uiError }, onComplete)
        }
    }


    /**
     * Listeners that are not a MarkMyCarDetailsEventsHandler are skipped silently by the safe
     * cast. The other notify helpers below skip non-matching listeners the same way.
     */
    private fun notifyMarkMyCarClose(it: MarkMyCarBottomSheet, listener: PTRListener) {
        (listener as? MarkMyCarDetailsEventsHandler)?.onMarkMyCarDetailsEvent(
            it,
            MarkMyCarDetailsEvent.Close
        )
    }

    /**
     * A null message tells the listener that loading ended without an error.
     */
    private fun notifyMapLoadEnd(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidEndLoading(null)
    }

    private fun onCategoryClicked(fragment: PTRMapWidgetFragment, site: Site?, category: PoiCategory?){
        fragment.searchFragment?.onCategoryClicked(site, category)
    }

    /**
     * Without a binding there is nothing to draw, so the method logs an error and returns without
     * notifying listeners.
     */
    private fun showRouteSummary2(fragment: PTRMapWidgetFragment, calculatedPath: Path, poi: Poi) {
        val routeSummaryWidget = fragment.mapWidgetBinding
        if (routeSummaryWidget == null) {
            Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
            return
        }

        fragment.advertise { notifyRouteSummaryShown(routeSummaryWidget, it) }
        // The POI details view is hidden first so the two bottom views do not show at the same
        // time.
        routeSummaryWidget.poiDetailsView.hide()
        routeSummaryWidget.routeSummaryView.model = RouteSummaryViewModel(calculatedPath, poi, fragment.requireContext())
        routeSummaryWidget.routeSummaryView.expand()
    }

    /**
     * Passes the error's message, as opposed to the null sent on a successful load.
     */
    private fun notifyMapLoadError(theError: PTRBaseError, listener: PTRListener) {
            (listener as? MapWidgetEventsListener)?.onDidEndLoading(theError.message)
       }

    private fun showPoiDetailsDeferred(fragment: PTRMapWidgetFragment, poi: Poi, animationType: PTRMapAnimationType, origin: PTRPoiEventOrigin, onComplete: ((PTRBaseError?) -> Unit)?, onFailure: (() -> Unit)?) {
        fragment.showPoiDetailsInternal(poi, animationType, origin) {
            handlePoiError(onComplete, fragment, onFailure, it)
        }
    }

    private fun startNavigationSession(fragment: PTRMapWidgetFragment, pathSession: PathSession, animationType: PTRMapAnimationType, onComplete: ((PTRBaseError?) -> Unit)?, retryAction: () -> Unit) {
        fragment.showPathSession(pathSession, animationType) {
            handlePathFindingResult(onComplete, fragment, retryAction, it)
        }
    }

    /**
     * doOnFailure is also the completion callback. It receives the error on failure and null after
     * the path layout is updated.
     */
    private fun onPathCalculated(fragment: PTRMapWidgetFragment, calculatedPath: PathSession, doOnFailure: ((PTRBaseError?) -> Unit), it: PTRBaseError?) {
        if (it != null) {
            doOnFailure(it)
            return
        }

        fragment.updatePathLayout(calculatedPath)
        (calculatedPath.destination as? Poi)?.let {
            fragment.mapFragment?.getMapDrawableWorker()?.highlightPoi(it)
        }
        doOnFailure(null)
    }

    /**
     * Moved onto the UI thread because onPoiNavigate touches views.
     */
    private fun showPoiOnUi(fragment: PTRMapWidgetFragment, destination: Poi) {
        fragment.uiExecutor.runOnUiThread {
            onPoiNavigate(fragment, destination)
        }
    }

    private fun cancelNavigationDeferred(fragment: PTRMapWidgetFragment) {
        fragment.cancelNavigation()
    }

    private fun notifyPoiDetailLoadingDone(it: FragmentMapWidgetBinding, listener: PTRListener) {
        (listener as? PoiDetailEventsListener)?.setLoading(it.poiDetailsView, false)
    }

    /**
     * The dialog is dismissed before the action runs, so the action can open another dialog
     * without the two overlapping.
     */
    private fun dismissDialogAndRun(action: (() -> Unit)?, dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
        action?.invoke()
    }

    /**
     * The sheet view is refreshed before the dialog closes.
     */
    private fun onMarkMyCarConfirm(fragment: PTRMapWidgetFragment, dialogInterface: DialogInterface, which: Int) {
        fragment.mapWidgetBinding?.markMyCarSheet?.updateView()
        dialogInterface.dismiss()
    }

    /**
     * Passes NoBuildingForLocation as the error when no building matches the location. Nothing
     * happens if onComplete is null.
     */
    private fun notifyNoBuilding(onComplete: ((PTRBaseError?) -> Unit)?) {
        onComplete?.invoke(PTRBaseError(ErrorCause.NoBuildingForLocation))
    }
}
