/*
 * Drives a map widget fragment in response to widget events, holding the fragment only through a
 * weak reference. Loading start hides the widget components and shows loading, loading end
 * reverses that, and load-state updates become on-screen messages. Failures go through the
 * fragment's ready-task handler into an error dialog whose buttons either retry or dismiss.
 * Callbacks that need the fragment do nothing once it has been collected.
 */
package com.brabevel.core.map.handlers

import android.content.DialogInterface
import com.brabevel.core.R
import com.brabevel.core.management.PtrDataLoadState
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.events_listeners.ExitButtonEventsListener
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.helper_views.PTRDialog
import com.brabevel.core.nativecore.wrappers.Plog
import java.lang.ref.WeakReference

open class MapWidgetEventsHandler(mapWidgetFragment: PTRMapWidgetFragment) : MapWidgetEventsListener {

    /**
     * The weak reference keeps this handler from holding the fragment in memory, so get() can
     * return null at any time.
     */
    private val fragmentRef = WeakReference(mapWidgetFragment)
    /**
     * Returns the weak reference itself, so callers must call get() and handle null.
     */
    val mapWidgetFragment
        get() = fragmentRef

    /**
     * The caller's action runs even when the fragment is already gone, and it always runs before
     * site detection.
     */
    override fun onDidShowComponents(action: (() -> Unit)?) {
        action?.invoke()
        fragmentRef.get()?.mapFragment?.invokeSiteDetection()
    }

    override fun onDidStartLoading() {
        val fragment = fragmentRef.get() ?: run {
            Plog.w("MapWidget cannot be accessed from MapWidgetEvents handler. Will not proceed")
            return
        }
        fragment.hideWidgetComponents()
        fragment.setLoading(true)
    }

    override fun onDidEndLoading(error: String?) {
        val fragment = fragmentRef.get() ?: return
        fragment.setLoading(false)
        fragment.showWidgetComponents()
    }

    override fun onFailure(error: PTRError) {
        // Nothing is shown when the fragment or its obReadyTaskHandler is null.
        fragmentRef.get()?.obReadyTaskHandler?.handle {
            showError(this, error)
        }
    }

    override fun onMapLoadStateUpdate(ptrDataLoadState: PtrDataLoadState) {
        fragmentRef.get()?.let { fragment ->
            fragment.showDataLoadMessages(ptrDataLoadState)
        }
    }

    override fun onMapWidgetWillDisplayPathfinding() {
        // This could be useful for custom logic to be injected
    }

    override fun onMapWidgetWillDismissPathfinding() {
        // This could be useful for custom logic to be injected
    }

    private fun showError(handler: MapWidgetEventsHandler, error: PTRError) {
        val fragment = handler.fragmentRef.get() ?: run {
            Plog.w("MapWidget cannot be accessed from MapWidgetEvents handler. Will not proceed")
            return
        }

        // A ready-made UI error wins; otherwise a dialog is built with a retry button only if
        // retryAction is set, plus a dismiss button in every case.
        error.ptrUIError?.let {
            fragment.showErrorDialog(it)
        } ?: run {
            val ptrErrorActionButtonModel = error.retryAction?.let {
                // The label is null when the fragment has no context.
                PTRDialog.PtrDialogButtonModel(fragment.context?.ptrString(R.string.try_again)) { di, _ ->
                    onRetryDialogButton(it, di)
                }
            }

            val ptrErrorDismissButtonModel = PTRDialog.PtrDialogButtonModel(fragment.context?.ptrString(R.string.dismiss)) { di, _ ->
                onDismissDialogButton(error, handler, fragment, di)
            }

            fragment.showErrorDialog(error, ptrErrorActionButtonModel, ptrErrorDismissButtonModel)
        }
    }

    /**
     * The dialog is closed before the retry action runs.
     */
    private fun onRetryDialogButton(action: () -> Unit, di: DialogInterface) {
        di.dismiss()
        action()
    }

    private fun onDismissDialogButton(error: PTRError, handler: MapWidgetEventsHandler, fragment: PTRMapWidgetFragment, di: DialogInterface) {
        di.dismiss()

        // A supplied dismissAction replaces the default exit path completely.
        error.dismissAction?.let {
            it()
        } ?: run {
            val fragmentMapView = fragment.mapFragment
            // The exit path below runs when isMapFullyRendered is false or null, including when
            // mapFragment is null.
            if (fragmentMapView?.isMapFullyRendered == true) return

            fragment.mapWidgetBinding?.apply {
                // Each advertised listener that implements ExitButtonEventsListener gets an exit
                // click carrying the loader exit button.
                fragment.advertise {
                    (it as? ExitButtonEventsListener)?.onExitClicked(fragment, loaderExitButton)
                }
            }
        }
    }
}
