package com.brabevel.core.map.views

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.PointF
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.lifecycle.Lifecycle
import com.brabevel.core.R
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.handlers.MarkMyCarDetailsEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PoiDetailViewAction
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.analyticsDescription
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.pathfinding.MarkMyCarBottomSheet
import com.brabevel.core.map.views.rate.RateFeedBackDialog
import com.brabevel.core.map.views.rate.ThankYouDialog
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedLocation
import kotlin.jvm.internal.Ref
import org.maplibre.android.geometry.LatLng

/**
 * This class hosts the map.
 */
class PTRMapWidgetFragment : PTRFragment() {

    /**
     * The current map fragment.
     */
    private var mapFragment: PTRMapFragment? = null

    /**
     * The current search fragment
     */
    private var searchFragment: SearchFragment? = null

    private var widgetConfiguration: PTRMapWidgetConfiguration? = null
    private var pendingAction: (() -> Unit)? = null
    var userInteractionOccurred: Boolean = false
    private var deepLinkAction: PTRDeepLinkAction? = null

    private var dialog: Dialog? = null
    private var webViewDialog: FullScreenWebViewDialog? = null
    private var mapEventsHandler: MapEventsHandler? = null

    private val fragmentTag: String = funName
    private val pendingTasks = PendingTasksHandler(this, fragmentTag)
    private val secondaryPendingTasks = PendingTasksHandler(this, "$fragmentTag Secondary")
    private val markMyCarPendingTaskHandler = PendingTasksHandler(this, "$fragmentTag MarkMyCar")
    private val errorHandler = PTRHandler(fragmentTag, PTRError::class.java, mapEventsListeners)

    private val routeHandler = PTRHandler(fragmentTag, ActivePathEvent::class.java, navigationEventsListeners)
    private val poiHandler = PTRHandler(fragmentTag, PoiDetailsModel::class.java, mapEventsListeners)

    private val poiHandler2 = PTRHandler(fragmentTag, PoiDetailsModel::class.java, navigationEventsListeners)

    private val routeSummaryHandler = PTRHandler(fragmentTag, RouteSummary::class.java, navigationEventsListeners)

    /**
     * The result callback re-checks Bluetooth rather than reading the result code, so a refusal
     * while permission is held relaunches the same enable request.
     */
    private val bluetoothEnableLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(StartActivityForResult(), ::onBluetoothResult2)

    // region private methods

    private fun screenPointOf(fragment: PTRMapWidgetFragment, location: CalculatedLocation): PointF? {
        // Null when no map fragment or map is present. The location's lat and lon are projected to
        // screen pixels.
        return fragment.mapFragment?.mapBoxMap?.get()?.projection
            ?.toScreenLocation(LatLng(location.lat, location.lon))
    }

    /**
     * Bluetooth permission granted but services off: ask again through the same launcher.
     * Otherwise (no permission, or Bluetooth now on) release the work queued on the secondary
     * pending-task handler.
     */
    private fun onBluetoothResult2(result: ActivityResult) {
        if (pointr?.permissionManager?.hasBluetoothPermission == true &&
            pointr?.permissionManager?.isBluetoothServicesEnabled == false
        ) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            bluetoothEnableLauncher.launch(enableBtIntent)
        } else {
            secondaryPendingTasks.runPendingOperations()
        }
    }

    private fun markMyCarWhenReady(
        fragment: PTRMapWidgetFragment,
        errorWhenLoading: ((errorMessage: String?) -> Unit)?,
        error: Ref.ObjectRef<String?>,
        isDismissed: Ref.BooleanRef
    ) {
        // Runs at most once per showMyCarDetails call: the shared flag stops a second close after
        // the dialog's dismiss callback has already sent one.
        if (!isDismissed.element) {
            Plog.v("Dismissed mark my car dialog")
            isDismissed.element = true
            // Without a bound widget layout there is no sheet to close, but the flag stays set.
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
        val config = fragment.widgetConfiguration
        // A null configuration, or a mark-my-car setting that is not true, counts as disabled.
        // Then the mark-my-car pending tasks run straight away instead of waiting for the dialog.
        if (showDialog && config != null && config.isMarkMyCarEnabled == true) {
            Plog.v("Showing mark my car dialog")

            fragment.showMarkMyCarDialog(
                fragment::logMarkMyCarConfirmed2,
            ) { onMarkMyCarDialogDismissed2(isDismissed, fragment) }
        } else {
            fragment.markMyCarPendingTaskHandler.runPendingOperations()
        }
    }

    private fun onMarkMyCarDialogDismissed2(
        isDismissed: Ref.BooleanRef,
        fragment: PTRMapWidgetFragment
    ) {
        Plog.v("Dismissed mark my car dialog")
        // Set before the binding check, so the pending action skips its close even when no sheet
        // exists.
        isDismissed.element = true
        val sheet = fragment.mapWidgetBinding?.markMyCarSheet
            ?: return

        fragment.advertise { closeMarkMyCarSheet(sheet, it) }
    }

    private fun showRateFeedbackDialog(fragment: PTRMapWidgetFragment, rating: Int) {
        // The finished flag is written before the dialog is shown, so it stays set even if the
        // user dismisses without submitting.
        fragment.pointr?.keyValueStore?.putCommonBoolean("POINTR_RATE_EXPERIENCE_FINISHED", true)

        RateFeedBackDialog(
            fragment.requireContext(),
            rating,
            { feedback: String -> onRateFeedbackSubmitted(fragment, rating, feedback) },
            { onRateFeedbackDismissed(fragment) }
        ).show()
    }

    private fun onRateFeedbackSubmitted(fragment: PTRMapWidgetFragment, rating: Int, feedback: String) {
        fragment.pointr?.analyticsManager?.addRateExperienceEvent(rating, feedback)
        ThankYouDialog(fragment.requireContext()).show()
    }

    private fun reportFailure(
        fragment: PTRMapWidgetFragment,
        onComplete: ((errorMessage: String?) -> Unit),
        ptrError: PTRError
    ) {
        fragment.advertise { notifyFailure(ptrError, it) }
        // The UI error message is preferred. Its analytics description is the fallback, matching
        // what notifyFailure sends to listeners.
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
        // The location is updated before the retry is queued, so the queued site resolution runs
        // against the new site.
        fragment.updateLocation(site)
        fragment.pendingTasks.handle {
            fragment.resolveSiteResultSiteFirst(site, originalError, fragment, onComplete, animationType, operation)
        }
    }

    private fun retryBuildingAfterError(fragment: PTRMapWidgetFragment, onComplete: ((errorMessage: String?) -> Unit), animationType: PTRMapAnimationType, operation: (() -> Unit), building: Building, site: Site, originalError: PTRBaseError?) {
        // Same order as the site retry: the location is updated first, then showing the building
        // is deferred to the pending tasks.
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
            onComplete ?: fragment::ignoreSubtitle,
        )
    }

    private fun onLoadError(
        internalError: Ref.ObjectRef<String?>,
        fragment: PTRMapWidgetFragment,
        onComplete: ((errorMessage: String?) -> Unit)?,
        error: String?
    ) {
        // Stored even when null, so a later successful load clears an earlier error.
        internalError.element = error
        if (error != null) {
            Plog.w("There has been an error: $error showing the widget. Will not continue.")
            // Dropping the pending action stops the mark-my-car close from running after a failed
            // load.
            fragment.pendingAction = null
            onComplete?.invoke(error)
        }
        else {
            Plog.v("All good.")
        }
    }


    private fun closeMarkMyCarSheet(
        markMyCarSheet: MarkMyCarBottomSheet,
        it: PTRListener
    ) {
        (it as? MarkMyCarDetailsEventsHandler)
            ?.onMarkMyCarDetailsEvent(markMyCarSheet, MarkMyCarDetailsEvent.Close)
    }


    private fun showNoCarMarkedDialog2(
        fragment: PTRMapWidgetFragment,
        operation: (() -> Unit)?
    ) {
        // A detached fragment has no context for strings, so no dialog is built.
        val ctx = fragment.context ?: return

        val dialogModel = PTRDialog.PtrDialogModel(
            icon = R.drawable.ic_parking_overlay,
            header = ctx.ptrString(R.string.no_car_marked_title_str),
            desc = ctx.ptrString(R.string.no_car_marked_desc_str),
            leftActionModel = PTRDialog.PtrDialogButtonModel(
                ctx.ptrString(R.string.explore_map)
            ) { _, _ ->
                operation?.invoke()
            },
            rightActionModel = PTRDialog.PtrDialogButtonModel(
                ctx.ptrString(R.string.dismiss)
            ) { dialogInterface, which -> dismissAndRun(operation, dialogInterface, which) }
        )

        // Close the existing dialog, if any
        fragment.dialog?.dismiss()
        // The dialog is always created and kept in fragment.dialog, but it is shown only if the
        // activity is at least RESUMED. Otherwise it stays unshown.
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
        animationType: PTRMapAnimationType,
        shouldShowDialog: Boolean,
        onComplete: ((errorMessage: String?) -> Unit)?
    ) {
        // Shared between the mark-my-car dialog's dismiss callback and the pending action, so
        // whichever runs first closes the sheet and the other sees the flag already set.
        val isDismissed = Ref.BooleanRef()

        // Queued on the primary handler, so the dialog is decided only when these pending tasks
        // are run, not at the moment this method is called.
        pendingTasks.handle {
            showMarkMyCarIfEnabled(shouldShowDialog, this, isDismissed)
        }

        // Filled by onLoadError with the last load error, or null when loading succeeded.
        val error = Ref.ObjectRef<String?>()

        // Every branch below reports through this wrapper, so a load error is stored, clears
        // pendingAction and reaches the caller's onComplete.
        val operation: ((errorMessage: String?) -> Unit) =
            { errorMessage: String? -> onLoadError(error, this, onComplete, errorMessage) }

        // Replaces any earlier pending action. A failed load sets it back to null, so the
        // mark-my-car sheet is only closed after a load without error.
        this.pendingAction = {
            markMyCarWhenReady(this, onComplete, error, isDismissed)
        }

        when {
            // A level needs both a level index and a building. A level index without a building
            // falls through to the site branch and is ignored.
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
        // Marked as user interaction before any UI change, so later code can tell this navigation
        // apart from automatic map moves.
        fragment.userInteractionOccurred = true

        fragment.searchFragment?.hide()

        // Details are restored before the Navigate action is sent, so the handler receives the POI
        // details view in its restored state.
        fragment.restorePoiDetails()

        fragment.mapWidgetBinding?.let {
            fragment.poiDetailEventsHandler?.onPoiDetailViewAction(it.poiDetailsView, PoiDetailViewAction.Navigate, poi)
        }

        fragment.mapFragment?.highlightPoi(poi)

        // Focuses the map only when the map data worker can return details for this POI. Otherwise
        // the POI is highlighted but the camera is not moved.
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
        // Listeners that are not MapWidgetEventsListener are skipped, and they get neither
        // onFailure nor onDidEndLoading.
        val listener2 = listener as? MapWidgetEventsListener
        listener2?.onFailure(ptrError)
        // Loading is ended with the same message text that reportFailure passes to onComplete.
        notifyDidEndLoading(
            listener2,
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
        it: PTRListener
    ) {
        (it as? MapWidgetEventsListener)
            ?.onDidEndLoading(ptrUiError.analyticsDescription)
    }

    private fun notifyBaseErrorEnded(
        theError: PTRBaseError,
        it: PTRListener
    ) {
        (it as? MapWidgetEventsListener)
            ?.onDidEndLoading(theError.message)
    }

    /**
     * A null error tells the listener that loading ended without failure.
     */
    private fun notifyLoadingEnded(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)
            ?.onDidEndLoading(null)
    }


    private fun invokeActivePathError(onComplete: ((details: PTRBaseError) -> Unit)?) {
        onComplete?.invoke(PTRBaseError(ErrorCause.ActivePathSession))
    }

    // endregion
}
