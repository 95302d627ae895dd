/*
 * Handles path-finding UI events for a map widget fragment, which it holds only weakly, so every
 * entry point does nothing once the fragment is gone. Closing the path-finding view branches on
 * whether the destination was reached. On arrival it first tells listeners about a car destination
 * and then resets the widget on the UI thread. Mid-route it ends navigation, clears the path
 * session and restores search once the hide animation finishes. Both close paths stop the
 * wayfinding location-services listener and finish by calling handleRateDialogAfterPathfinding.
 */
package com.brabevel.core.map.handlers

import com.brabevel.FragmentMapWidgetBinding
import com.brabevel.core.map.views.PTRMapAnimationType
import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.core.map.models.events_listeners.PathFindingEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.PointrExecutor
import java.lang.ref.WeakReference

open class PathFindingEventsHandler(ptrMapWidgetFragment: PTRMapWidgetFragment) : PathFindingEventsListener {

    /**
     * Read again on each use: a null result means the fragment has been collected, and the calling
     * method returns without effect.
     */
    private val mapWidgetFragmentRef = WeakReference(ptrMapWidgetFragment)

    override fun pathFindingDidShown() {
        mapWidgetFragmentRef.get()?.run {
            mapWidgetBinding?.run {
                pathFindingView.binding?.footerView?.run {
                    // Wait until the footer is laid out so its measured height is known
                    post {
                        // The fragment is fetched again inside the posted block because it may
                        // have been released between posting and running.
                        mapWidgetFragmentRef.get()?.setComponentContainerBottomMargin(measuredHeight)
                    }
                }
            }
        }
    }

    override fun pathFindingDidTapClose() {
        mapWidgetFragmentRef.get()?.run {

            val viewBinding = mapWidgetBinding ?: run {
                Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
                return
            }

            // The flag set by the path-finding view decides which close flow runs: arrival
            // cleanup, or cancelling a route still in progress.
            if (viewBinding.pathFindingView.isDestinationReached) {

                // The car notification is issued here, before handleDidTapCloseWhenArrived
                // schedules the reset on the UI thread.
                handleCarArrivalAdvertising()
                handleDidTapCloseWhenArrived()

            } else {
                handleDidTapCloseWhileInProgress()
            }
        }
    }

    private fun handleCarArrivalAdvertising() {
        mapWidgetFragmentRef.get()?.run {
            mapWidgetBinding?.let { viewBinding ->
                viewBinding.pathFindingView.destination?.takeIf { it.isCar }?.let {
                    advertise { notifyMarkMyCarArrived(viewBinding,it) }
                }
            }
        }
    }

    private fun notifyMarkMyCarArrived(binding: FragmentMapWidgetBinding, listener: PTRListener) {
        // Listeners that do not implement MarkMyCarDetailsEventsListener are skipped without
        // error.
        if (listener is MarkMyCarDetailsEventsListener) {
            listener.onMarkMyCarDetailsEvent(binding.markMyCarSheet, MarkMyCarDetailsEvent.Arrived)
        }
    }

    open fun handleDidTapCloseWhenArrived() {
        mapWidgetFragmentRef.get()?.run {
            // The reset changes views, so it is handed to the fragment's executor to run on the UI
            // thread.
            executor.runOnUiThread {
                resetAfterPathfindingClose(this)
            }
        }
    }

    private fun resetAfterPathfindingClose(ptrMapWidgetFragment: PTRMapWidgetFragment) {

        val binding = ptrMapWidgetFragment.mapWidgetBinding ?: run {
            Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
            return
        }

        mapWidgetFragmentRef.get()?.endNavigation()
        // Wayfinding no longer needs location-service state changes once navigation has ended.
        Pointr.getPointr()?.permissionManager?.removeListener(ptrMapWidgetFragment.locationServicesStateListenerForWayfinding)

        ptrMapWidgetFragment.mapFragment?.highlightedPoi?.let { poi ->
            ptrMapWidgetFragment.mapFragment?.unhighlightPoi(poi)
        }

        // Only an explicit false disables search. A null config or true takes the else branch,
        // which clears, unwinds and shows the search fragment.
        if (ptrMapWidgetFragment.widgetConfig?.isSearchEnabled == false) {
            mapWidgetFragmentRef.get()?.setComponentContainerBottomMargin(0)
        } else {
            ptrMapWidgetFragment.searchFragment?.clear()
            ptrMapWidgetFragment.searchFragment?.clearSearchLayoutStack()
            ptrMapWidgetFragment.searchFragment?.show()
        }

        binding.pathFindingView.hide()
        binding.levelSelectorView.fadeIn()

        mapWidgetFragmentRef.get()?.handleRateDialogAfterPathfinding()
    }

    open fun handleDidTapCloseWhileInProgress() {

        // With no current session there is nothing to tear down, so repeated close taps are
        // harmless.
        val currentPathSession = mapWidgetFragmentRef.get()?.mapFragment?.currentPathSession
        if (currentPathSession == null) {
            Plog.w("No path session in progress. Do not need to reset.")
            return
        }

        // Off the UI thread, the whole method re-runs on the UI thread, so the session check is
        // repeated there before any view work.
        if (!PointrExecutor.isUiThread()) {
            mapWidgetFragmentRef.get()?.executor?.runOnUiThread {
                retryCloseWhileInProgress(this)
            }
        } else {
            mapWidgetFragmentRef.get()?.run {

                val viewBinding = mapWidgetBinding ?: run {
                    Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
                    return
                }

                endNavigation()
                // Clearing the worker's session makes a later call return early at the
                // null-session check.
                mapWidgetFragmentRef.get()?.mapFragment?.pathWorker?.setPathSession(null)
                Pointr.getPointr()?.permissionManager?.removeListener(locationServicesStateListenerForWayfinding)

                // Search is restored only in the hide completion callback, so it does not appear
                // while the path view is still animating away.
                viewBinding.pathFindingView.hide {
                    restoreSearchAfterHide(viewBinding, this, this@PathFindingEventsHandler)
                }
            }
        }
    }

    private fun retryCloseWhileInProgress(handler: PathFindingEventsHandler) {
        handler.handleDidTapCloseWhileInProgress()
    }

    private fun restoreSearchAfterHide(
            binding: FragmentMapWidgetBinding,
            outer: PTRMapWidgetFragment,
            handler: PathFindingEventsHandler
    ) {
        // Search is shown unconditionally here. Unlike the arrival reset, the bottom margin is
        // zeroed only as an extra step when search is explicitly disabled.
        binding.levelSelectorView.fadeIn()

        outer.searchFragment?.show()
        if (outer.widgetConfig?.isSearchEnabled == false) {
            mapWidgetFragmentRef.get()?.setComponentContainerBottomMargin(0)
        }

        // A route started from take-me-there returns to the last search state. Posting to the
        // carousel defers that until its pending layout has run.
        if (outer.searchFragment?.isTakeMeThereTapped == true) {

            outer.searchFragment?.searchBinding?.poiDetailsCarouselView?.let { footer ->
                footer.post {
                    outer.searchFragment?.redirectToLastActiveState()
                }
            }
        } else {
            binding.pathFindingView.binding.footerView.navigationFooterModel
                    ?.pathSession?.destinationMarker?.let { marker ->

                        if (marker is Poi) {
                            outer.onPoiClicked(marker, true, true, PTRMapAnimationType.standard, null,
                                    PTRPoiEventOrigin.Unknown, false)
                        }
                    }
        }

        handler.mapWidgetFragmentRef.get()?.handleRateDialogAfterPathfinding()
    }
}
