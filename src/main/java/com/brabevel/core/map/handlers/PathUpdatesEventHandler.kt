/*
 * Draws path-session updates on a map widget fragment that it holds only weakly. Live directions
 * fill the route header. Recalculated paths are drawn on the map and in the footer. Reroutes queue
 * a toast. Session states switch the widget between browsing and navigation layouts. Most view
 * work waits until the map has finished loading and is then sent to the UI thread. The screen
 * keep-on flag is added when a session starts, and on a terminal state it is removed again only if
 * this handler was the one that added it.
 */
package com.brabevel.core.map.handlers

import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.brabevel.NavigationSessionMonitor
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.extensions.gone
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.PTRButtonModel
import com.brabevel.core.map.models.PTRUIError
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent
import com.brabevel.core.map.models.events_listeners.PathUpdatesEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.pathfinding.NavigationFooterView
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.LiveDirection
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.pathfinding.session.PathSessionState
import com.brabevel.core.util.PointrExecutor
import java.lang.ref.WeakReference

/**
 * Implements the listener callbacks for path sessions, so it runs on whatever thread the session
 * reports from; that is why each UI change checks the thread or posts to it.
 */
open class PathUpdatesEventHandler(mapWidget: PTRMapWidgetFragment) : PathUpdatesEventsListener {

    // Whether the window already kept the screen on before navigation started
    private var keepScreenOnWasSet: Boolean? = null
    /**
     * Each use calls get() again and skips the work when it returns null, so a destroyed fragment
     * turns every callback into a no-op.
     */
    private val mapWidgetRef = WeakReference(mapWidget)

    /**
     * Passing null clears the route from the map, but the footer is updated only for a non-null
     * path, so it keeps its last model after clearing.
     */
    private fun showPath(path: Path?) {
        mapWidgetRef.get()?.mapFragment?.pathWorker?.showPath(path)
        mapWidgetRef.get()?.let { mapWidget ->
            mapWidget.mapWidgetBinding?.let { mapWidgetViewBinding ->
                path?.let { path ->
                    if (PointrExecutor.isUiThread())
                        // On the UI thread the footer is set at once; on any other thread the same
                        // call is posted through the widget's executor.
                        mapWidgetViewBinding.pathFindingView.binding.footerView.setPathModel(path)
                    else
                        mapWidget.executor.runOnUiThread { mapWidgetViewBinding.pathFindingView.binding.footerView.setPathModel(path) }
                }
            }
        }
    }

    /**
     * Clears the route this handler drew on the map.
     */
    fun clearPathfindingData() {
        showPath(null)
    }

    /**
     * The header gets the live direction plus the current path's walking distance, or 0.0 when the
     * session has no current path yet; the work is deferred until the map has loaded.
     */
    override fun onLiveDirectionUpdate(pathSession: PathSession, liveDirection: LiveDirection) {
        mapWidgetRef.get()?.run {
            mapDidEndLoadingTaskHandler.handle {
                executor.runOnUiThread {
                    mapWidgetBinding?.let { mapWidgetBinding ->
                        pathSession.currentPath.let {
                            mapWidgetBinding.pathFindingView.setHeaderModel(liveDirection, it?.walkingDistance ?: 0.0)
                        }
                    } ?: Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
                }
            }
        }
    }

    override fun onPathSession(pathSession: PathSession, calculatedPath: Path) {
        showPath(calculatedPath)
    }

    /**
     * Queues a route-updated toast tinted with the theme base colour, shown for 1000 ms at
     * priority 10; nothing is queued while the fragment is detached and has no context.
     */
    override fun onPathSessionRerouted(pathSession: PathSession) {
        mapWidgetRef.get()?.run {
            context?.also {
                val text = it.ptrString(R.string.route_updated)

                val themeColor = PTRMapWidgetFragment.theme.themeColor
                val toastMessageModel = ToastMessageModel(
                    type = "TOAST_MESSAGE_TYPE_ROUTE_UPDATED",
                    text = text,
                    textColor = themeColor.baseColor,
                    drawable = ContextCompat.getDrawable(it, R.drawable.ic_tick)
                        ?.apply { setTint(themeColor.baseColor) },
                    duration = 1000L,
                    priority = 10
                ) { }
                queueToastMessageModel(toastMessageModel)
            }
        }
    }

    /**
     * Init sets up navigation mode, Active redraws the path, Faded changes nothing, and Failed,
     * Aborted and Arrived tear navigation down.
     */
    override fun onPathSession(pathSession: PathSession, state: PathSessionState) {
        when (state) {
            PathSessionState.Init -> {
                // Runs first so the window's prior keep-on state is recorded before the session
                // changes anything.
                keepScreenOn()
                mapWidgetRef.get()?.let { mapWidget ->
                    mapWidget.mapWidgetBinding?.let { mapWidgetViewBinding ->
                        mapWidget.searchFragment?.view?.isVisible = false
                        mapWidgetViewBinding.bottomViewsContainer.isVisible = false
                    }
                }
                // The footer and header are shown only once the map has loaded; tracking mode and
                // the session monitor are told navigation started in the same step.
                mapWidgetRef.get()?.run {
                    mapDidEndLoadingTaskHandler.handle {
                        executor.runOnUiThread {
                            mapWidgetBinding?.let { mapWidgetBinding ->
                                searchFragment?.collapse()
                                mapWidgetBinding.pathFindingView.setFooterModel(NavigationFooterView.NavigationFooterModel(pathSession))
                                mapWidgetBinding.pathFindingView.show(
                                    widgetConfig?.isRouteHeaderViewEnabled == true,
                                    widgetConfig?.isRouteFooterViewEnabled == true
                                )
                                mapFragment?.trackingModeWorker?.onPathStarted()
                                NavigationSessionMonitor.onNavigationStarted()
                            } ?: Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
                        }
                    }
                }
                // Posting to each button's own queue applies these visibility changes after any
                // layout already queued for those views.
                mapWidgetRef.get()?.let { mapWidget ->
                    mapWidget.mapWidgetBinding?.let { mapWidgetViewBinding ->
                        mapWidgetViewBinding.markMyCarButton.post {
                            mapWidgetViewBinding.markMyCarButton.gone()
                        }
                        mapWidgetViewBinding.mapTrackingModeChangeButton.post {
                            mapWidgetViewBinding.mapTrackingModeChangeButton.visibility = View.INVISIBLE
                        }
                    }
                }

            }
            // Active redraws whatever path the session currently holds, which may be null.
            PathSessionState.Active -> {
                showPath(pathSession.currentPath)
            }
            PathSessionState.Faded -> {
            }
            // All three end states share the screen restore and the tracking-button reset; the
            // differences between them live in handlePathSessionEnded.
            PathSessionState.Failed,
            PathSessionState.Aborted,
            PathSessionState.Arrived -> {
                restoreScreen()
                handlePathSessionEnded(pathSession, state)

                mapWidgetRef.get()?.let { mapWidget ->
                    mapWidget.mapWidgetBinding?.let { mapWidgetViewBinding ->
                        mapWidgetViewBinding.mapTrackingModeChangeButton.post {
                            // The tracking-mode button comes back only when the widget config
                            // enables it explicitly; a null config hides it with GONE.
                            mapWidgetViewBinding.mapTrackingModeChangeButton.visibility = if (mapWidget.widgetConfig?.isMapTrackingModeButtonEnabled == true) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * When called off the UI thread it posts a call to itself on the UI thread, so the body below
     * always runs there.
     */
    private fun handlePathSessionEnded(pathSession: PathSession, state: PathSessionState) {
        if (PointrExecutor.isUiThread()) {
            mapWidgetRef.get()?.run {
                mapDidEndLoadingTaskHandler.handle {
                    val binding = mapWidgetBinding ?: run {
                        Plog.e(ErrorCategory.InternalError, ErrorCause.MapViewBindingNull)
                        // Leaves only the deferred lambda, so a missing binding skips all of the
                        // end-of-session work.
                        return@handle
                    }
                    NavigationSessionMonitor.onNavigationEnded()
                    // Arrived broadcasts a stop and shows the destination view; Failed and Aborted
                    // broadcast a cancel and close the in-progress pathfinding UI.
                    if (state == PathSessionState.Arrived) {
                        mapFragment?.trackingModeWorker?.broadcastPathFindingStopped()
                        binding.pathFindingView.onDestinationReached(pathSession)
                    } else {
                        mapFragment?.trackingModeWorker?.broadcastPathFindingCancelled()
                        pathFindingEventsHandler?.apply {
                            handleDidTapCloseWhileInProgress()
                        }
                    }
                    // Failed therefore also passes through the cancel branch above before this
                    // dialog is shown.
                    if (state == PathSessionState.Failed) {
                        val uiError = PTRUIError(ErrorCause.PathSessionFailed).apply {
                            errorIntent = ErrorIntent.NAVIGATE
                            messageStringId = R.string.navigation_failed_message
                            titleStringId = R.string.ptr_error_title_no_path
                            primaryButtonModel = PTRButtonModel(R.string.explore_map) { }
                            secondaryButtonModel = PTRButtonModel(R.string.dismiss) { }
                        }
                        showErrorDialog(uiError)
                    }
                    // The fragment's session and path are cleared last, after the views have used
                    // pathSession.
                    mapFragment?.apply {
                        setCurrentPathSession(null)
                        setCurrentPath(null)
                    }
                }
            }
        } else {
            mapWidgetRef.get()?.executor?.runOnUiThread {
                handlePathSessionEnded(pathSession, state)
            }
        }
    }

    /**
     * The method returns early only when a configuration is present and disables nothing; with no
     * Pointr instance or configuration it still keeps the screen on.
     */
    fun keepScreenOn() {
        Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.run {
            if (!disableScreenDimDuringWayfinding) {
                return
            }
        }
        mapWidgetRef.get()?.run {
            executor.runOnUiThread {
                activity?.window?.let { window ->
                    if (window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0) {
                        keepScreenOnWasSet = true
                    } else {
                        keepScreenOnWasSet = false
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
            }
        }
    }

    /**
     * The search view and bottom container are shown again whatever the configuration says,
     * because Init hid them unconditionally.
     */
    fun restoreScreen() {
        mapWidgetRef.get()?.executor?.runOnUiThread {
            mapWidgetRef.get()?.mapWidgetBinding?.let {
                mapWidgetRef.get()?.searchFragment?.view?.isVisible = true
                it.bottomViewsContainer.isVisible = true
            }

        }
        // The same configuration gate as keepScreenOn, so the flag handling below is skipped in
        // the cases where keepScreenOn did nothing.
        Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.run {
            if (!disableScreenDimDuringWayfinding) {
                return
            }
        }
        // Example: if the window had no flag, keepScreenOn stored false and added it, so it is
        // cleared here. If the window already had it, true was stored and the flag stays. Null
        // means keepScreenOn never reached a window, so nothing is cleared.
        if (keepScreenOnWasSet == false) {
            mapWidgetRef.get()?.run {
                executor.runOnUiThread {
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }
}
