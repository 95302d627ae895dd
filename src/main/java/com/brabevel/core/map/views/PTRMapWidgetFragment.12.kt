package com.brabevel.core.map.views

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.core.R
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRBaseError
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.SHOW_API_STAGES
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.core.map.models.events_listeners.PoiDetailEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PointrExecutor
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

class PTRMapWidgetFragment : PTRFragment() {

    // region Properties

    private var mapEventsHandler: MapEventsHandler? = null

    private lateinit var activityResultLauncher: ActivityResultLauncher<Array<String>>

    private var widgetConfiguration: PTRMapWidgetConfiguration? = null
    private var mapFragment: PTRMapFragment? = null

    private lateinit var poiHandler: PTRHandler
    private lateinit var poiDetailsHandler: PTRHandler
    private lateinit var pathHandler: PTRHandler
    private lateinit var buildingHandler: PTRHandler
    private lateinit var backgroundHandler: PTRHandler
    private lateinit var routeHandler: PTRHandler
    private lateinit var routeSummaryHandler: PTRHandler
    private lateinit var errorHandler: PTRHandler
    private lateinit var dialogHandler: PTRHandler

    private var deepLinkAction: PTRDeepLinkAction? = null
    private var userInteractionOccurred = false

    private lateinit var uiExecutor: PointrExecutor

    private var dialog: Dialog? = null

    // endregion

    private var pendingAction: (() -> Unit)? = null

    private lateinit var pendingTasks: PendingTasksHandler
    private lateinit var fragmentTag: String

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
        // Only an explicit false stops here; a null configuration lets mark my car continue.
        if (fragment.widgetConfiguration?.isMarkMyCarEnabled == false) {
            onComplete?.invoke("Mark my car feature is disabled.")
            return
        }

        // A message recorded in internalError by a failed show call blocks the car action; this
        // check runs before the dismissal check, so an error is logged even if the prompt was also
        // dismissed.
        internalError.element?.let {
            Plog.w("Will not continue with car action due to widget error: $it")
            return
        }

        // Dismissal returns without calling onComplete, unlike the disabled case above.
        if (isDismissed.element) {
            Plog.v("Marking my car dismissed")
            return
        }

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
        animationType: PTRMapAnimationType,
        shouldShowDialog: Boolean,
        onComplete: ((String?) -> Unit)?
    ) {

        // These variables will be used to control whether to continue with mark
        // my car, when we're ready.
        val isDismissed = Ref.BooleanRef()

        // As soon as the built-in mark my car is active we introduce a pending
        // task for it.
        pendingTasks.handle { showMarkMyCarPrompt(shouldShowDialog, this, isDismissed) }

        // Filled by checkWidgetErrorResult from the show callback and read later by the pending
        // action, so both closures share this one holder.
        val internalError = Ref.ObjectRef<String?>()

        val ignoreError = { fetchResult: String? ->
            checkWidgetErrorResult(internalError, this, onComplete, fetchResult)
        }

        // Stored rather than run now; it is meant to run once the show call below has completed
        // and internalError holds its outcome.
        pendingAction = { performMarkMyCarAction(this, onComplete, internalError, isDismissed) }

        // A level is only shown when a building is also given; a level index without a building
        // falls through to showing the whole site.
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
        fragment.advertise { notifyMarkMyCarButtonClicked(fragment, binding, it) }
    }

    private fun notifyMarkMyCarButtonClicked(
        fragment: PTRMapWidgetFragment,
        binding: FragmentMapWidgetBinding,
        listener: PTRListener
    ) {
        (listener as? MarkMyCarButtonEventsListener)
            ?.onMarkMyCarButtonClicked(fragment, binding.markMyCarBtn)
    }

    // endregion

    // region Show Callbacks

    // Completion callbacks that ignore their result.
    private fun ignoreCompletion(message: String?) {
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
        // A null onComplete is replaced by a no-op so showSite always gets a callback.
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
        // Any error is reported as PTRError.NoPath with a retry hook, and onComplete is then
        // handed to handleError instead of being invoked with null.
        if (error != null) {
            val pathError = PTRError.NoPath
            val uiError = PTRUIError(error.cause)
            uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
            uiError.setAsPathFindingError(retryAction)
            pathError.ptrUIError = uiError
            // When the caller passed no callback, handleError still receives a no-op so it always
            // has a completion to call.
            fragment.handleError(pathError, onComplete ?: ::ignoreRouteError)
            return
        }
        // Success invokes onComplete with null before listeners are notified that the route is
        // shown.
        onComplete?.invoke(null)
        fragment.advertise(::notifyRouteShown)
    }

    private fun onPathCalculated(
        onComplete: ((String?) -> Unit)?,
        fragment: PTRMapWidgetFragment,
        retryAction: () -> Unit,
        error: PTRBaseError?
    ) {
        // Same handling as onRouteCalculated; only the no-op fallback and the notification differ.
        if (error != null) {
            val pathError = PTRError.NoPath
            val uiError = PTRUIError(error.cause)
            uiError.errorIntent = ErrorIntent.SHOW_PATH_FINDING
            uiError.setAsPathFindingError(retryAction)
            pathError.ptrUIError = uiError
            fragment.handleError(pathError, onComplete ?: ::ignorePathError)
            return
        }
        onComplete?.invoke(null)
        fragment.advertise(::notifyPathShown)
    }

    private fun cancelRouteOnFragment(fragment: PTRMapWidgetFragment) {
        fragment.cancelRouteCalculation()
    }

    // endregion

    // region Listener Notifications

    private fun notifyDidEndLoading(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidEndLoading(null)
    }

    private fun notifyDidStartLoading(listener: PTRListener) {
        (listener as? MapWidgetEventsListener)?.onDidStartLoading()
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

        // The context and strings below are read through this weak reference; fragment itself is
        // still used directly for the dialog field.
        val fragmentRef = WeakReference(fragment)

        fragmentRef.get()?.context?.let { context ->
            val icon = R.drawable.walk
            val title =
                fragmentRef.get()?.context?.ptrString(R.string.ptr_error_title_low_heading_accuracy)
            val message =
                fragmentRef.get()?.context?.ptrString(R.string.ptr_error_message_low_heading_accuracy)
            // Any of title, message or ok text may be null if the context becomes unavailable
            // between reads.
            val ok = fragmentRef.get()?.context?.ptrString(R.string.ok)
            val buttonModel = PTRDialog.PtrDialogButtonModel(ok, ::dismissDialog)
            val dialogModel = PTRDialog.PtrDialogModel(
                icon, title, message, buttonModel
            )

            // Dismisses any dialog this fragment already holds before replacing it, so two
            // heading-accuracy dialogs never stack and the old one is not leaked.
            fragment.dialog?.dismiss()
            fragment.dialog = PTRDialog(context, dialogModel, fragment.fragmentTag)

            val lifecycle = fragmentRef.get()?.activity?.lifecycle
            lifecycle?.let {
                // The dialog is created every time but only shown while the activity is at least
                // RESUMED; otherwise it stays stored in fragment.dialog without being displayed.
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
        // The dialog is dismissed before the action runs, so an action that opens another dialog
        // is not covered by this one.
        dialogInterface.dismiss()
        action?.invoke()
    }

    private fun launchPermissionRequest(
        fragment: PTRMapWidgetFragment,
        necessaryPermissionList: List<String>
    ) {
        // Permissions are launched as one batch; an empty list still launches the request.
        fragment.activityResultLauncher.launch(necessaryPermissionList.toTypedArray())
    }

    // endregion

    // region Route Image

    private fun showImageDialog(dialog: Dialog, view: ImageView, drawable: Drawable) {
        // An already visible dialog is left untouched, so repeated requests do not reload the
        // image or call show twice.
        if (dialog.isShowing) {
            return
        }
        // Glide and Dialog.show must run on the UI thread, so a call from any other thread
        // re-posts itself through uiExecutor and returns; the re-posted call passes the isUiThread
        // check and falls through to the load.
        if (!PointrExecutor.isUiThread()) {
            uiExecutor.runOnUiThread {
                showDialogWithImage(dialog, view, drawable)
            }
            return
        }

        // With no context (fragment detached) nothing is loaded and the dialog is not shown.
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
        // Only the case with no error and both site and building present shows the building;
        // anything else is turned into a NoBuilding error.
        if (error == null && site != null && building != null) {
            fragment.showBuildingWithRetry(building, animationType, retryAction, onComplete)
            return
        }

        // A missing site or building without an error object is reported as CouldntFetchBuilding.
        val cause = error?.cause ?: ErrorCause.CouldntFetchBuilding
        val uiError = PTRUIError(cause)
        uiError.errorIntent = ErrorIntent.SHOW_BUILDING
        // The stage names what failed first: Site when the site is missing, otherwise Building,
        // even if the error came from the building fetch.
        uiError.setAsShowApiError(
            if (site == null) SHOW_API_STAGES.Site else SHOW_API_STAGES.Building,
            retryAction
        )

        val showError = PTRError.NoBuilding
        showError.ptrUIError = uiError
        fragment.handleError(showError, onComplete)
    }

    // endregion

    // region Bluetooth

    /**
     * Advertises a bluetooth error when the permission is missing or the
     * bluetooth services are disabled.
     */
    internal fun validateBluetooth() {
        val cause: ErrorCause
        // A missing permission takes precedence: BluetoothPermissionsNotGranted is reported even
        // if services are also off. Services are only checked once permission is granted, and both
        // present means no error is advertised.
        if (pointr?.permissionManager?.hasBluetoothPermission == true) {
            if (pointr?.permissionManager?.isBluetoothServicesEnabled == true) {
                return
            }
            cause = ErrorCause.BluetoothNotEnabled
        } else {
            cause = ErrorCause.BluetoothPermissionsNotGranted
        }
        val uiError = PTRUIError(cause)
        uiError.errorIntent = ErrorIntent.NAVIGATE
        // The retry action receives the same cause, so it can ask for permission or ask to enable
        // bluetooth as appropriate.
        uiError.setAsBluetoothError { handleBluetoothPermission(cause, this) }
        val bluetoothError = PTRError.NoBluetooth
        bluetoothError.ptrUIError = uiError
        // Failure is advertised to listeners rather than routed through handleError.
        advertise { notifyListenerFailure(bluetoothError, it) }
    }

    // endregion

}
