package com.brabevel.core.map.views

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.PathMapRenderer
import com.brabevel.TrackingModeManager
import com.brabevel.core.R
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.map.handlers.LevelSelectorEventsHandler
import com.brabevel.core.map.handlers.MarkMyCarButtonEventsHandler
import com.brabevel.core.map.handlers.MarkMyCarDetailsEventsHandler
import com.brabevel.core.map.handlers.PathFindingEventsHandler
import com.brabevel.core.map.handlers.PathUpdatesEventHandler
import com.brabevel.core.map.handlers.PoiDetailsEventsHandler
import com.brabevel.core.map.handlers.RouteSummaryEventsHandler
import com.brabevel.core.map.handlers.SearchEventsHandler
import com.brabevel.core.map.handlers.TrackingModeEventsHandler
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.helpers.extensions.visible
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.PTRUIDialogType
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.models.events_listeners.MarkMyCarButtonEventsListener
import com.brabevel.core.map.models.getImageId
import com.brabevel.core.map.models.getMessageId
import com.brabevel.core.map.models.getTitleId
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.info.FullScreenWebViewDialog
import com.brabevel.core.map.views.onboarding.PTRSteppedWarningDialog
import com.brabevel.core.map.views.search.SearchFragment
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.extensions.ptrOpenLocationSettings
import java.lang.ref.WeakReference

class PTRMapWidgetFragment : PTRFragment() {

    private var trackingModeButton: PTRMapTrackingModeButton? = null
    private var pendingAction: (() -> Unit)? = null
    private var userInteractionOccurred: Boolean = false
    private var deepLinkAction: PTRDeepLinkAction? = null
    private var dialog: Dialog? = null
    private var webViewDialog: FullScreenWebViewDialog? = null
    private var mapFragment: PTRMapFragment? = null
    private var searchFragment: SearchFragment? = null
    private val pendingTasks = PendingTasksHandler()
    private val secondaryPendingTasks = PendingTasksHandler()
    private val mainHandler = PTRHandler(Looper.getMainLooper())
    private val uiHandler = PTRHandler(Looper.getMainLooper())
    private val postHandler = PTRHandler(Looper.getMainLooper())
    private val delayHandler = PTRHandler(Looper.getMainLooper())
    private val updateHandler = PTRHandler(Looper.getMainLooper())
    private val refreshHandler = PTRHandler(Looper.getMainLooper())
    private val taskHandler = PTRHandler(Looper.getMainLooper())
    private val timerHandler = PTRHandler(Looper.getMainLooper())
    private var advertiser: PTRAdvertiserImpl? = null
    var poiDetailEventsHandler: PoiDetailsEventsHandler? = null
    var markMyCarEventsHandler: MarkMyCarDetailsEventsHandler? = null
    var markMyCarButtonEventsHandler: MarkMyCarButtonEventsListener? = null
    var routeSummaryEventsHandler: RouteSummaryEventsHandler? = null
    var levelSelectorEventsHandler: LevelSelectorEventsHandler? = null
    var trackingModeEventsHandler: TrackingModeEventsHandler? = null
    var pathFindingEventsHandler: PathFindingEventsHandler? = null
    var pathUpdatesEventsHandler: PathUpdatesEventHandler? = null
    var searchEventsHandler: SearchEventsHandler? = null
    /**
     * Built lazily on first use so the strings are read from the context at that moment; the
     * result is cached, and a null context at first use leaves null title and message for the rest
     * of this fragment's life.
     */
    private val lazyLocationOffToast = kotlin.lazy {
        ToastMessageModel(
            title = context?.ptrString(R.string.ptr_location_service_is_off),
            message = context?.ptrString(R.string.ptr_localisation_is_going_to_be_unavailable),
            iconId = R.drawable.toast_icon_exclamation
        )
    }
    private fun createUpToDateToast() =
        ToastMessageModel(
            title = context?.ptrString(R.string.ptr_map_up_to_date),
            message = context?.ptrString(R.string.ptr_map_is_up_to_date),
            iconId = R.drawable.toast_icon_ok
        )
    /**
     * Cached the same way as the location-off toast, so it is built once from whatever context is
     * present on first use.
     */
    private val lazyToastMessageModel = kotlin.lazy {
        ToastMessageModel(
            title = context?.ptrString(R.string.ptr_map_loading),
            message = context?.ptrString(R.string.ptr_map_is_loading),
            iconId = R.drawable.toast_icon_ok
        )
    }

    private var animationType: PTRMapAnimationType? = null


    private fun configureWidget(
        ptrMapWidgetFragment: PTRMapWidgetFragment,
        ptrMapWidgetConfiguration: PTRMapWidgetConfiguration,
        fragmentMapWidgetBinding: FragmentMapWidgetBinding
    ) {
        // The delayed hide is scheduled before any component is set up.
        if (ptrMapWidgetFragment.shouldShowRatingPopup()) {
            ptrMapWidgetFragment.scheduleDelayedHide()
        }

        if (ptrMapWidgetConfiguration.mapTrackingModeButtonEnabled) {
            trackingModeButton = fragmentMapWidgetBinding.mapTrackingModeChangeButton
            trackingModeButton?.setComponentEnabled(true)
        } else {
            fragmentMapWidgetBinding.mapTrackingModeChangeButton.visibility = View.INVISIBLE
        }

        if (ptrMapWidgetConfiguration.mapTrackingModeHandlerEnabled) {
            // Each events handler is created only if none exists yet, so calling configureWidget
            // again keeps handlers already assigned, including ones set from outside.
            this.trackingModeEventsHandler = this.trackingModeEventsHandler ?: TrackingModeEventsHandler(ptrMapWidgetFragment)
            // The tracking-mode worker and path renderer are replaced on every call, unlike the
            // handlers, and both are skipped when mapFragment is null.
            this.mapFragment?.trackingModeWorker = TrackingModeManager(ptrMapWidgetFragment)
        }

        if (ptrMapWidgetConfiguration.poiDetailViewEnabled) {
            fragmentMapWidgetBinding.poiDetailsView.visibility = View.VISIBLE
            fragmentMapWidgetBinding.poiDetailsView.setWidgetConfig(ptrMapWidgetConfiguration)
            poiDetailEventsHandler = this.poiDetailEventsHandler ?: PoiDetailsEventsHandler(ptrMapWidgetFragment)
        } else {
            fragmentMapWidgetBinding.poiDetailsView.visibility = View.GONE
        }

        if (ptrMapWidgetConfiguration.markMyCarEnabled) {
            val markMyCarBottomSheet = fragmentMapWidgetBinding.markMyCarSheet
            markMyCarBottomSheet.visible()
            markMyCarEventsHandler = this.markMyCarEventsHandler ?: MarkMyCarDetailsEventsHandler(ptrMapWidgetFragment)
            markMyCarButtonEventsHandler = this.markMyCarButtonEventsHandler ?: MarkMyCarButtonEventsHandler()
            fragmentMapWidgetBinding.markMyCarSheet.addCarOnMap()
            val markMyCarButton = fragmentMapWidgetBinding.markMyCarButton
            markMyCarButton.setBackgroundTintList(ColorStateList.valueOf(PTRTheme.defaultBackgroundColor.getBaseColor()))
            markMyCarButton.setImageTintList(ColorStateList.valueOf(PTRTheme.defaultThemeColor.getV800()))
            markMyCarButton.setOnClickListener { view -> ptrMapWidgetFragment.onMarkMyCarButtonClick(ptrMapWidgetFragment, fragmentMapWidgetBinding, view) }
        }

        // The route summary handler is created whatever the configuration says, even when the
        // route summary view is hidden.
        this.routeSummaryEventsHandler = this.routeSummaryEventsHandler ?: RouteSummaryEventsHandler(ptrMapWidgetFragment)
        if (ptrMapWidgetConfiguration.pathFindingEnabled) {
            this.mapFragment?.pathWorker = PathMapRenderer(ptrMapWidgetFragment)
            // The renderer is enabled right after being assigned; if mapFragment is null the safe
            // call skips both steps.
            this.mapFragment?.pathWorker?.enable()
            this.pathFindingEventsHandler = this.pathFindingEventsHandler ?: PathFindingEventsHandler(ptrMapWidgetFragment)
            this.pathUpdatesEventsHandler = this.pathUpdatesEventsHandler ?: PathUpdatesEventHandler(ptrMapWidgetFragment)
            fragmentMapWidgetBinding.pathFindingView.visibility = View.VISIBLE
            fragmentMapWidgetBinding.pathFindingView.binding.routeFooterView.visibility =
                if (ptrMapWidgetConfiguration.routeFooterViewEnabled) View.VISIBLE else View.GONE
            fragmentMapWidgetBinding.pathFindingView.binding.routeHeaderView.visibility =
                if (ptrMapWidgetConfiguration.routeHeaderViewEnabled) {
                    ptrMapWidgetConfiguration.navigationHeaderThemeAccentColorEnabled?.let {
                        fragmentMapWidgetBinding.pathFindingView.binding.routeHeaderView.setNavigationHeaderThemeAccentColorEnabled(it)
                    }
                    ptrMapWidgetConfiguration.navigationHeaderUserIcon?.let {
                        fragmentMapWidgetBinding.pathFindingView.binding.routeHeaderView.setProgressIcon(it)
                    }
                    ptrMapWidgetConfiguration.navigationHeaderDestinationIcon?.let {
                        fragmentMapWidgetBinding.pathFindingView.binding.routeHeaderView.setDestinationIcon(it)
                    }
                    View.VISIBLE
                } else View.GONE
            // Views get the advertiser through a WeakReference, which may already hold null if no
            // advertiser has been set.
            fragmentMapWidgetBinding.pathFindingView.advertiser = WeakReference(advertiser)
        } else {
            fragmentMapWidgetBinding.pathFindingView.visibility = View.GONE
        }

        // The route summary view is told the path-finding state even when it is hidden, so it
        // matches the configuration if shown later.
        fragmentMapWidgetBinding.routeSummaryView.updatePathFindingStatus(ptrMapWidgetConfiguration.pathFindingEnabled)
        if (ptrMapWidgetConfiguration.routeSummaryEnabled) {
            fragmentMapWidgetBinding.routeSummaryView.visibility = View.VISIBLE
            fragmentMapWidgetBinding.routeSummaryView.setAdvertiser(WeakReference(advertiser))
            fragmentMapWidgetBinding.routeSummaryView.ptrMapWidgetFragment = WeakReference(ptrMapWidgetFragment)
        } else {
            fragmentMapWidgetBinding.routeSummaryView.visibility = View.GONE
        }

        // This runs after the tracking-mode block, so with location disabled the button is hidden
        // even when the tracking-mode button is enabled, while trackingModeButton stays assigned
        // and enabled.
        if (!ptrMapWidgetConfiguration.locationEnabled) {
            fragmentMapWidgetBinding.mapTrackingModeChangeButton.visibility = View.INVISIBLE
        }

        if (ptrMapWidgetConfiguration.buildingLevelSelectorEnabled) {
            fragmentMapWidgetBinding.levelSelectorView.advertiser = WeakReference(this.advertiser)
            levelSelectorEventsHandler = this.levelSelectorEventsHandler ?: LevelSelectorEventsHandler(ptrMapWidgetFragment)
        } else {
            fragmentMapWidgetBinding.levelSelectorView.showLevelSelectorView(false)
        }

        // A new SearchFragment is added on every call with search enabled; calling this twice adds
        // a second one to the same holder.
        if (ptrMapWidgetConfiguration.searchEnabled) {
            val searchFragment = SearchFragment()
            this.searchFragment = searchFragment
            searchFragment.setPtrMapWidget(WeakReference(ptrMapWidgetFragment))
            searchFragment.advertiser = WeakReference(advertiser)
            ptrMapWidgetFragment
                .childFragmentManager
                .beginTransaction()
                .add(R.id.searchFragmentHolder, searchFragment)
                .commitAllowingStateLoss()
            this.searchEventsHandler = this.searchEventsHandler ?: SearchEventsHandler(ptrMapWidgetFragment)
            // The search fragment starts hidden right after being added.
            searchFragment.hide()
        } else {
            // With no search bar the component container sits at the bottom with no margin.
            ptrMapWidgetFragment.setComponentContainerBottomMargin(0)
        }

        // Pending operations run last so every handler and view configured above already exists
        // when they execute.
        ptrMapWidgetFragment.pendingTasks.runPendingOperations()
    }

    private fun dismissDialog(dialogInterface: DialogInterface, dismiss: Int) {
        dialogInterface.dismiss()
    }

    private fun showErrorDialog(
        ptrMapWidgetFragment: PTRMapWidgetFragment,
        ptrError: PTRError,
        okDialogButtonModel: PTRDialog.PtrDialogButtonModel? = null,
        secondaryDialogButtonModel: PTRDialog.PtrDialogButtonModel? = null
    ) {
        val weakReference = WeakReference(ptrMapWidgetFragment)
        weakReference.get()?.context?.let { context ->
            val error = ptrError.ptrUIError?.toPTRDialogModel(context) ?: run {
                val imageId = ptrError.getImageId()
                val title = weakReference.get()?.context?.ptrString(ptrError.getTitleId())
                val message = weakReference.get()?.context?.ptrString(ptrError.getMessageId())
                // If no ok button is passed, a default one labelled with the ok string simply
                // dismisses the dialog.
                val okButton = okDialogButtonModel ?: PTRDialog.PtrDialogButtonModel(
                    weakReference.get()?.context?.ptrString(com.brabevel.core.R.string.ok),
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                    }
                )
                PTRDialog.PtrDialogModel(
                    iconId = imageId,
                    title = title,
                    message = message,
                    okButton = okButton,
                    secondaryButton = secondaryDialogButtonModel,
                    errorCode = ptrError.ptrUIError?.errorCode
                )
            }
            // Dismisses any dialog still on screen before replacing the reference, so the old one
            // is not left showing with nothing able to close it.
            ptrMapWidgetFragment.dialog?.dismiss()
            ptrMapWidgetFragment.dialog = PTRDialog(context, error)

            // The new dialog is stored even when it is not shown; it is only shown if the hosting
            // activity is at least RESUMED, and nothing is shown when the fragment is detached and
            // activity is null.
            weakReference.get()?.activity?.lifecycle?.currentState?.let {
                if (it.isAtLeast(Lifecycle.State.RESUMED)) {
                    ptrMapWidgetFragment.dialog?.show()
                }
            }
        }
    }

    private fun showUiErrorDialog(
        ptrMapWidgetFragment: PTRMapWidgetFragment,
        ptrUIError: PTRUIError
    ) {
        val weakReference = WeakReference(ptrMapWidgetFragment)

        weakReference.get()?.context?.let { context ->
            ptrMapWidgetFragment.dialog?.dismiss()
            // Classic errors reuse the plain PTRDialog built from the error's dialog model; any
            // other dialog type gets the stepped warning dialog.
            ptrMapWidgetFragment.dialog = if (ptrUIError.dialogType == PTRUIDialogType.Classic) {
                PTRDialog(context, ptrUIError.toPTRDialogModel(context))
            } else {
                PTRSteppedWarningDialog(context, ptrUIError)
            }

            // Same rule as the classic error dialog: the dialog is built and kept regardless, but
            // shown only while the activity is resumed.
            weakReference.get()?.activity?.lifecycle?.currentState?.let {
                if (it.isAtLeast(Lifecycle.State.RESUMED)) {
                    ptrMapWidgetFragment.dialog?.show()
                    // Cancel-on-touch-outside and cancelable are turned off only after show and
                    // only on the resumed path, so a dialog kept but not shown here stays with its
                    // default cancel settings.
                    ptrMapWidgetFragment.dialog?.setCanceledOnTouchOutside(false)
                    ptrMapWidgetFragment.dialog?.setCancelable(false)
                }
            }
        }
    }

    private fun updateDataLoadToast(
        state: PtrDataLoadState,
        ptrMapWidgetFragment: PTRMapWidgetFragment
    ) {
        // Each state dismisses the two toasts that belong to the other states before queueing its
        // own, so at most one of the three data-load toasts is meant to be active.
        val message = when (state) {
            PtrDataLoadState.PREPARING -> {
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.lazyToastMessageModel.value
                )
                // The up-to-date toast is rebuilt on every call instead of being cached like the
                // other two, so dismissing it relies on the fresh model matching the queued one by
                // value rather than by identity.
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.createUpToDateToast()
                )
                // The PREPARING state queues the location-off toast, not a preparing message.
                ptrMapWidgetFragment.lazyLocationOffToast.value
            }
            PtrDataLoadState.UPDATING -> {
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.lazyLocationOffToast.value
                )
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.createUpToDateToast()
                )
                ptrMapWidgetFragment.lazyToastMessageModel.value
            }
            PtrDataLoadState.UPTO_DATE -> {
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.lazyToastMessageModel.value
                )
                ptrMapWidgetFragment.dismissToastMessage(
                    ptrMapWidgetFragment.lazyLocationOffToast.value
                )
                ptrMapWidgetFragment.createUpToDateToast()
            }
        }
        ptrMapWidgetFragment.queueToastMessageModel(message)
    }

    // After a fly-over animation the overlay is shown and faded out; otherwise it is hidden.
    private fun updateLoadingOverlay(ptrMapWidgetFragment: PTRMapWidgetFragment) {
        // Nothing happens when the binding or its cloud view is not available.
        val clContainer = ptrMapWidgetFragment.mapWidgetBinding?.cloudView ?: return
        // Only after a fly-over animation is the cloud overlay shown fully opaque and faded to
        // transparent over 2000 ms; the loading state is cleared first. Its visibility stays
        // VISIBLE at alpha 0 after the fade.
        if (ptrMapWidgetFragment.animationType == PTRMapAnimationType.flyOver) {
            ptrMapWidgetFragment.setLoading(false)
            clContainer.visibility = View.VISIBLE
            clContainer.alpha = 1f
            clContainer.animate().also { viewPropertyAnimator ->
                viewPropertyAnimator.alpha(0f)
                viewPropertyAnimator.duration = 2000
                viewPropertyAnimator.start()
            }
        } else {
            clContainer.visibility = View.GONE
        }
    }

    private fun handleBluetoothPermission(
        ptrError: ErrorCause,
        ptrMapWidgetFragment: PTRMapWidgetFragment
    ) {
        // A missing Bluetooth permission opens the location settings, and only when the permission
        // manager reports it as not granted; a null manager does nothing.
        if (ptrError == ErrorCause.BluetoothPermissionsNotGranted) {
            if(ptrMapWidgetFragment.pointr?.permissionManager?.hasBluetoothPermission == false)
                ptrMapWidgetFragment.requireActivity().ptrOpenLocationSettings()
        } else if (ptrMapWidgetFragment.pointr?.permissionManager?.isBluetoothServicesEnabled == false) {
            ptrMapWidgetFragment.pointr?.permissionManager?.requestBluetoothService()
        }
    }

    private fun notifyListenerFailure(
        ptrError: PTRError,
        it: PTRListener
    ) {
        (it as? MapWidgetEventsListener)?.onFailure(ptrError)
    }

}
