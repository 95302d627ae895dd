package com.brabevel.core.map.views

import android.app.Dialog
import android.content.DialogInterface
import androidx.lifecycle.Lifecycle
import com.brabevel.PointrDataLookup
import com.brabevel.core.R
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRDeepLinkMarkCarAction
import com.brabevel.core.map.models.PTRDeepLinkNavigateCarAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.SHOW_API_STAGES
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositioningTypes
import kotlin.jvm.internal.Ref

// Map widget fragment. Its companion helpers route the results of site, poi and path-session lookups to the UI,
// run the mark-my-car dialog flow and resolve the location of a deep-link action.
class PTRMapWidgetFragment : PTRFragment() {
    private var widgetConfiguration: PTRMapWidgetConfiguration? = null
    private var pendingAction: (() -> Unit)? = null
    private var userInteractionOccurred2 = false
    private var deepLinkAction: PTRDeepLinkAction? = null
    private var dialog: Dialog? = null
    private var mapFragment: PTRMapFragment? = null
    private var mapEventsHandler: MapEventsHandler? = null
    private val pendingTasks = PendingTasksHandler()
    private val markMyCarPendingTaskHandler = PendingTasksHandler()

    private lateinit var ptrMapWidgetDataManager: PointrDataLookup

    companion object {
        private fun showPoiPathSession(
            fragment: PTRMapWidgetFragment,
            function: ((String) -> Unit)?,
            animationType: PTRMapAnimationType,
            retryAction: () -> Unit,
            siteIdentifier: Int,
            poiInternalIdentifier: String,
            session: PathSession?,
            poi: Poi?,
            site: Site?,
            e: PTRBaseError?
        ) {
            // The path source is applied at once, before the rest waits in pendingTasks, so it
            // takes effect even while UI work is deferred.
            fragment.applyPathSource(site = site, source = session?.source)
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
            function: ((String) -> Unit)?,
            animationType: PTRMapAnimationType,
            retryAction: () -> Unit,
            siteIdentifier: Int,
            poiInternalIdentifier: String
        ) {
            // Path display needs no error plus site, poi and session; with only site and poi the
            // poi is shown and the failure handled; if site or poi is missing the error names
            // which stage failed.
            if (e == null && site != null && poi != null && session != null) {
                fragment.showPathSession(session, animationType = animationType) { error ->
                    showRouteError(function, fragment, retryAction, error)
                }
            } else if (site != null && poi != null) {
                fragment.showPoiDetails(poi, animationType, completion = ::ignoreStringValue)
                // A null error with site and poi present means the session was missing, so
                // PathSessionFailed is used as the cause.
                val uiError = e ?: PTRBaseError(ErrorCause.PathSessionFailed)
                fragment.handlePathSessionError(uiError) {
                    retryPathFinding(fragment, siteIdentifier, poiInternalIdentifier, animationType, function)
                }
                fragment.advertise { notifyMapLoadError(uiError, it) }
                function?.invoke(uiError.message)
            } else {
                val uiError = PTRUIError(e?.cause ?: ErrorCause.CouldntFetchPathSession)
                uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
                uiError.setAsShowApiError(
                    error = if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Poi,
                    action = retryAction
                )
                PTRError.NoPoi.apply {
                    setPtrUIError(uiError)
                    fragment.handleError(this, function ?: ::noOpStringConsumer)
                }
            }
        }

        private fun retryPathFinding(
            fragment: PTRMapWidgetFragment,
            siteIdentifier: Int,
            poiInternalIdentifier: String,
            animationType: PTRMapAnimationType,
            function: ((String) -> Unit)?
        ) {
            fragment.showPathFinding(
                siteIdentifier = siteIdentifier,
                poiIdentifier = poiInternalIdentifier,
                animationType = animationType,
                completion = function
            )
        }

        private fun showSiteWithFallback(
            fragment: PTRMapWidgetFragment,
            site: Site,
            animationType: PTRMapAnimationType,
            function: ((String) -> Unit)?
        ) {
            // A null callback is replaced with a no-op so showSite always gets a completion.
            fragment.showSite(site, animationType, function ?: ::noOpStringCallback)
        }

        private fun showPoiWithSession(
            fragment: PTRMapWidgetFragment,
            poi: Poi,
            site: Site,
            animationType: PTRMapAnimationType,
            function: ((String) -> Unit)?,
            retryAction: () -> Unit
        ) {
            fragment.ptrMapWidgetDataManager.fetchPathSession(poi) { pathSession: PathSession?, e: PTRBaseError? ->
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
            function: ((String) -> Unit)?,
            poi: Poi,
            retryAction: () -> Unit,
            session: PathSession?,
            e: PTRBaseError?
        ) {
            // Same ordering as showPoiPathSession: source first, then the session handling is
            // queued on pendingTasks.
            fragment.applyPathSource(site = site, source = session?.source)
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
            function: ((String) -> Unit)?,
            site: Site,
            poi: Poi,
            retryAction: () -> Unit
        ) {
            // A usable session needs both a non-null session and no error; a session that comes
            // with an error is treated as a failure.
            if (session != null && e == null) {
                fragment.showPathSession(session, animationType) { error ->
                    showPathFindingError(function, fragment, retryAction, error)
                }
                return
            }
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
                // With a caller callback the error message goes to it and the generic NoPath
                // handling is skipped; without one, both the error handling above and NoPath run.
                if (function != null) {
                    function.invoke(e.message)
                    return
                }
            }
            // Reached when there is no session and no error, or when there is an error but no
            // callback; the cause of the error is kept if present.
            val uiError = PTRUIError(e?.cause ?: ErrorCause.CouldntCalculatePathSession)
            uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
            uiError.setAsPathFindingError(retryAction)
            PTRError.NoPath.apply {
                setPtrUIError(uiError)
                fragment.handleError(this, function ?: ::noOpStringAction)
            }
            // Listeners are told the NoPath UI error ended even though only handleError was just
            // called.
            fragment.advertise {
                notifyUiErrorEnded(PTRError.NoPath, it)
            }
        }

        private fun retrySitePoiPathFinding(
            fragment: PTRMapWidgetFragment,
            site: Site,
            poi: Poi,
            animationType: PTRMapAnimationType,
            function: ((String) -> Unit)?
        ) {
            fragment.showPathFinding(site, poi, animationType, completion = function)
        }

        private fun showPathDestination(
            pathSession: PathSession,
            fragment: PTRMapWidgetFragment,
            animationType: PTRMapAnimationType,
            function: ((String) -> Unit)?
        ) {
            // A poi destination opens poi details; any other destination only moves the map to its
            // level, and nothing happens when that level is null.
            if (pathSession.destination is Poi) {
                val poi = pathSession.destination as Poi
                fragment.showPoiDetails(
                    poi,
                    animationType,
                    completion = function ?: ::ignoreSiteIdentifier
                )
                return
            }
            pathSession.destination.location.level
                ?.also {
                    fragment.showLevel(
                        level = it,
                        animationType = animationType,
                        completion = function ?: ::ignoreLevelName
                    )
                }
        }

        private fun queuePathSession(
            fragment: PTRMapWidgetFragment,
            pathSession: PathSession,
            animationType: PTRMapAnimationType,
            function: ((String) -> Unit)?,
            retryAction: () -> Unit
        ) {
            // Source is applied before navigation is queued, matching the other session helpers.
            fragment.applyPathSource(source = pathSession.source)
            fragment.pendingTasks.handle {
                startNavigationSession(
                    fragment,
                    pathSession,
                    animationType,
                    function,
                    retryAction,
                )
            }
        }

        private fun showParkingDialog(
            fragment: PTRMapWidgetFragment,
            function: (() -> Unit)?,
            dismissAction: (() -> Unit)?
        ) {
            // Without a context no dialog is built and the method returns early; the old dialog is
            // not dismissed and no pending operations are released in that case.
            val dialogModel = fragment.context?.run {
                PTRDialog.PtrDialogModel(
                    imageResId = R.drawable.ic_parking_overlay,
                    title = ptrString(R.string.mark_your_parking_location_str),
                    captionMessage = ptrString(R.string.find_your_car_later_str),
                    positiveButton = PTRDialog.PtrDialogButtonModel(
                        title = ptrString(R.string.mark_my_car_description_str),
                        action = { dialog, _ ->
                            dialog.dismiss()
                            function?.invoke()
                        }
                    ),
                    negativeButton = PTRDialog.PtrDialogButtonModel(
                        title = ptrString(R.string.dismiss),
                        action = { dialog, _ ->
                            dialog.dismiss()
                            dismissAction?.invoke()
                        }
                    ),
                )
            } ?: return

            // Any dialog already held by the fragment is dismissed before it is replaced, so at
            // most one stays referenced and visible.
            fragment.dialog?.dismiss()
            fragment.dialog = PTRDialog(fragment.requireContext(), dialogModel)
                .apply {
                    // Dismissing by either button, or by any other path, releases the operations
                    // queued on markMyCarPendingTaskHandler, so the mark-my-car flow continues
                    // after the dialog closes.
                    this.setOnDismissListener {
                        fragment.markMyCarPendingTaskHandler.runPendingOperations()
                    }
                }
            // Shows the dialog only when the activity is at least RESUMED; otherwise it is kept in
            // fragment.dialog unshown, and mark-my-car pending work runs only when it is later
            // dismissed.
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
            // The car feature is removed from the map before Pointr's reference is cleared, since
            // the removal needs the feature object.
            Pointr.getPointr()?.myCarFeature?.also { myCarFeature ->
                fragment.mapFragment?.removeMarkCarFeature(arrayListOf(myCarFeature))
            }
            Pointr.getPointr()?.myCarFeature = null
            fragment.getMapWidgetBinding()?.markMyCarSheet?.updateView()
            dialog.dismiss()
        }

        private fun handleMarkMyCarPending(
            fragment: PTRMapWidgetFragment,
            function: (() -> Unit)?
        ) {
            Plog.v("Pending actions are handled for marking my car")
            fragment.getMapWidgetBinding()?.markMyCarSheet?.apply {
                // Edit is sent when a car is already marked, Mark otherwise; function runs only
                // when the sheet exists.
                val event = if (Pointr.getPointr()?.myCarFeature != null) MarkMyCarDetailsEvent.Edit
                else MarkMyCarDetailsEvent.Mark
                fragment.advertise {
                    notifyMarkMyCarEvent(this, event, it)
                }
                function?.invoke()
            } ?: Plog.v("Mark my car sheet is null")
        }

        /**
         * Only listeners that implement MarkMyCarDetailsEventsListener receive the event; others
         * are ignored.
         */
        private fun notifyMarkMyCarEvent(
            markMyCarSheet: MarkMyCarBottomSheet,
            event: MarkMyCarDetailsEvent,
            it: PTRListener
        ) {
            (it as? MarkMyCarDetailsEventsListener)?.onMarkMyCarDetailsEvent(
                markMyCarBottomSheet = markMyCarSheet,
                event = event
            )
        }

        private fun notifyMarkMyCarSelect(
            markMyCarBottomSheet: MarkMyCarBottomSheet,
            it: PTRListener
        ) {
            (it as? MarkMyCarDetailsEventsListener)?.onMarkMyCarDetailsEvent(
                markMyCarBottomSheet = markMyCarBottomSheet,
                event = MarkMyCarDetailsEvent.Select
            )
        }

        /**
         * Returns site identifier, building internal identifier and level index, in that order;
         * the last two may be null.
         */
        private fun deepLinkLocation(action: PTRDeepLinkAction): Triple<Any, Any?, Any?> {
            // A car already marked in Pointr takes priority over the deep-link action: its site,
            // building and level are returned whatever the action holds.
            Pointr.getPointr()?.myCarFeature?.also {
                val building = it.location.building
                val level = it.location.level
                return Triple(
                    it.location.siteIdentifier,
                    building?.internalIdentifier,
                    level?.index
                )
            }

            // A mark-car action without a level falls back to its site with null building and
            // level; any other action type yields INVALID_INTEGER as the site with nulls.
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
            fragment.widgetConfiguration.run {
                val configuration = this

                // The dialog appears only when asked for, a configuration exists and mark-my-car
                // is enabled; in every other case queued mark-my-car operations run immediately.
                if (shouldShowDialog && configuration != null && configuration.isMarkMyCarEnabled) {
                    Plog.v("Showing mark my car dialog")
                    // isDismissed is set from the dismiss action so the caller can see afterwards
                    // that the user closed the dialog.
                    fragment.showMarkMyCarDialog(::ignoreCaption, action = {
                        Plog.v("Dismissed mark my car dialog")
                        isDismissed.element = true
                        fragment.getMapWidgetBinding()?.markMyCarSheet?.also { markMyCarBottomSheet ->
                            fragment.advertise {
                                notifyMarkMyCarClosed(
                                    markMyCarBottomSheet,
                                    it
                                )
                            }
                        }
                    })
                } else fragment.markMyCarPendingTaskHandler.runPendingOperations()
            }
        }
    }
}
