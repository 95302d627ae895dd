package com.brabevel.core.map.views

import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.animation.doOnEnd
import androidx.core.graphics.Insets
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.handlers.MapEventsHandler
import com.brabevel.core.map.helpers.AnimUtils
import com.brabevel.core.map.helpers.PTRHandler
import com.brabevel.core.map.helpers.PendingTasksHandler
import com.brabevel.core.map.helpers.extensions.setMargins
import com.brabevel.core.map.models.PTRDeepLinkAction
import com.brabevel.core.map.models.PTRTheme
import com.brabevel.core.map.models.ToastMessageModel
import com.brabevel.core.map.models.events_listeners.ToastMessageEventsListener
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.helper_views.PTRFragment
import com.brabevel.core.map.views.tracking_mode.PTRMapTrackingModeButton
import com.brabevel.core.nativecore.wrappers.Plog
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.ReplaceWith

/**
 * The starting point of the map widget
 *
 * @property widgetConfiguration object that holds the initial configuration of a PTRMapWidgetFragment.
 * */

class PTRMapWidgetFragment : PTRFragment() {

    private var widgetConfiguration: PTRMapWidgetConfiguration? = null
    var mapFragment: PTRMapFragment? = null
    private var trackingModeButton: PTRMapTrackingModeButton? = null
    private val pendingTasks = PendingTasksHandler()
    private val routeSummaryHandler = PTRHandler()
    private var pendingAction: (() -> Unit)? = null
    private var deepLinkAction: PTRDeepLinkAction? = null
    private var dialog: Dialog? = null
    private var mapEventsHandler: MapEventsHandler? = null
    private val locationServicesStateListenerForWayfinding = object : LocationServicesStateListener {
    }

    private fun applyInsetMargins(view: View, insets: Insets) {
        // This cast throws if the view's layout params are not MarginLayoutParams.
        view.layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = insets.left
            rightMargin = insets.right
            // The bottom inset is applied only in full screen. Otherwise the bottom margin is left
            // as it was, and left and right always follow the insets.
            if (widgetConfiguration?.ptrMapWidgetDisplaySpecs?.isFullScreen == true) bottomMargin =
                insets.bottom
        }
        // In full screen, the top inset moves the route header, the bottom views container and the
        // banner card clear of the status bar.
        if (widgetConfiguration?.ptrMapWidgetDisplaySpecs?.isFullScreen == true) {
            mapWidgetBinding!!.pathFindingView.binding.routeHeaderView.binding.routeHeaderDirectionsContainer.updatePadding(
                top = insets.top
            )
            mapWidgetBinding!!.bottomViewsContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.top
            }
            mapWidgetBinding!!.bannerView.binding?.rootCard?.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.top
            }
        }
    }


    private fun onToastMessageClicked(
        toastMessageModel: ToastMessageModel,
        view: View
    ) {
        // The tap is broadcast to every advertised listener that is a ToastMessageEventsListener;
        // other listeners are skipped.
        advertise {
            (it as? ToastMessageEventsListener)?.onToastMessageTapped(toastMessageModel)

        }
    }


    private fun emptyAction() {

    }

    private fun dismissToastAndClick(toastMessageModel: ToastMessageModel) {
        // The toast is dismissed before the tracking mode button's click is triggered.
        dismissToastMessage(toastMessageModel)
        trackingModeButton?.performClick()
    }

    private fun setBottomMargin(
        view: ViewGroup,
        newBottomMargin: Int,
        animate: Boolean = false,
        duration: Long = 200L,
        onAnimationEnd: (() -> Unit)? = null
    ) {

        // The other three margins are captured once, before any animation, so each frame rewrites
        // only the bottom margin.
        val startTopMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val startStartMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
        val startEndMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0

        // Without animation the margin is set at once and onAnimationEnd still runs, so callers
        // get the callback either way.
        if (!animate) {
            view.setMargins(startStartMargin, startTopMargin, startEndMargin, newBottomMargin)
            onAnimationEnd?.invoke()
            return
        }

        // The animation starts from the current bottom margin, or from 0 if the params have no
        // margins. For example, going from 0 to 200 over 200 ms steps the margin through the
        // values in between.
        val startBottomMargin =
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val animator = AnimUtils.startIntAnimator(
            start = startBottomMargin, end = newBottomMargin,
            duration = duration,
        ) { valueAnimator: ValueAnimator ->
            view.setMargins(startStartMargin, startTopMargin, startEndMargin, valueAnimator.animatedValue as Int)
        }
        // If the animator is null, onAnimationEnd never runs on this path.
        animator?.doOnEnd {
            onAnimationEnd?.invoke()
        }

    }


    companion object {

        private var customTheme: PTRTheme? = null

        /**
         * PTRTheme theme for the map widget.
         * Falls back to the default theme when no theme has been set.
         * */
        var theme: PTRTheme
            get() = customTheme ?: PTRTheme.getDefaultTheme()
            set(value) {
                customTheme = value
            }


        /**
         * Ready means the global SDK configuration has a non-blank style JSON URL. A missing
         * Pointr instance or configuration manager counts as not ready.
         */
        val isConfigurationReady: Boolean
            get() {
                val configurationManager = Pointr.getPointr()?.configurationManager
                val sdkConfiguration =
                    configurationManager?.globalConfiguration?.sdkConfiguration
                return !sdkConfiguration?.styleJsonUrl.isNullOrBlank()
            }

        private fun buildWhenConfigReady(
            configuration: PTRMapWidgetConfiguration,
            onComplete: (PTRMapWidgetFragment) -> Unit,
        ) {
            // Starts at zero permits, so tryAcquire blocks until the configuration listener
            // releases one or the timeout passes.
            val semaphore = Semaphore(0)

            val listener = ConfigurationManager.Listener {
                semaphore.release()
            }

            // When the configuration is already ready, no listener is added and the fragment is
            // built at once.
            if (!isConfigurationReady) {

                Pointr.getPointr()?.configurationManager?.addListener(listener)

                // Blocks the calling thread for up to 5 seconds; this runs on a background
                // executor, so the main thread is not held while waiting.
                val released = semaphore.tryAcquire(5, TimeUnit.SECONDS)

                // The listener is removed whether or not it fired, so a late configuration event
                // never releases this semaphore after the wait is over.
                Pointr.getPointr()?.configurationManager?.removeListener(listener)

                if (!released) {
                    Plog.w("ConfigurationManager listener could not be triggered in 5 seconds")
                }

                // Readiness is checked again rather than trusting the release, because one
                // listener callback does not guarantee a non-blank style JSON URL. The fragment is
                // still built when this fails.
                if (!isConfigurationReady) {
                    Plog.w("Configuration is still not ready after waiting 5 seconds")
                } else {
                    Plog.v("Configuration is ready")
                }
            }

            // The configuration is kept both in the field and in the arguments bundle, so it can
            // be read back from the arguments after the fragment is recreated.
            val fragment = PTRMapWidgetFragment().apply {
                widgetConfiguration = configuration
                arguments = Bundle().apply {
                    putParcelable("CONFIG_BUNDLE_KEY", configuration)
                }
                mapFragment = PTRMapFragment()
                // The map fragment holds only a weak reference to this widget, so it does not keep
                // the widget alive.
                mapFragment?.setMapWidget(WeakReference(this))
            }

            // The fragment is handed to the caller on the main thread, since fragment transactions
            // and view work must happen there.
            Handler(Looper.getMainLooper()).post {
                onComplete(fragment)
            }
        }

        /**
         * This has the same body as buildWhenConfigReady; it is used by the container overload
         * after the progress fragment is shown.
         */
        private fun buildWhenConfigReadyForContainer(
            configuration: PTRMapWidgetConfiguration,
            onComplete: (PTRMapWidgetFragment) -> Unit,
        ) {
            val semaphore = Semaphore(0)

            val listener = ConfigurationManager.Listener {
                semaphore.release()
            }

            if (!isConfigurationReady) {

                Pointr.getPointr()?.configurationManager?.addListener(listener)

                val released = semaphore.tryAcquire(5, TimeUnit.SECONDS)

                Pointr.getPointr()?.configurationManager?.removeListener(listener)

                if (!released) {
                    Plog.w("ConfigurationManager listener could not be triggered in 5 seconds")
                }

                if (!isConfigurationReady) {
                    Plog.w("Configuration is still not ready after waiting 5 seconds")
                } else {
                    Plog.v("Configuration is ready")
                }
            }

            val fragment = PTRMapWidgetFragment().apply {
                widgetConfiguration = configuration
                arguments = Bundle().apply {
                    putParcelable("CONFIG_BUNDLE_KEY", configuration)
                }
                mapFragment = PTRMapFragment()
                mapFragment?.setMapWidget(WeakReference(this))
            }

            Handler(Looper.getMainLooper()).post {
                onComplete(fragment)
            }
        }

        /**
         * Deprecated
         * Constructor of the map widget fragment.
         * This method is going to be removed at next major update.
         *
         * @param configuration objects that holds the initial configuration a PTRMapWidgetFragment.
         * */
        @Deprecated(
            message = "This method is going to be removed at next major update.",
            replaceWith = ReplaceWith("newInstance(config: PTRMapWidgetConfiguration, onComplete: (PTRMapWidgetFragment) -> Unit)")
        )
        @JvmStatic
        fun newInstance(configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration()) = PTRMapWidgetFragment().apply {
            widgetConfiguration = configuration
            arguments = Bundle().apply {
                putParcelable("CONFIG_BUNDLE_KEY", configuration)
            }
            mapFragment = PTRMapFragment()
            mapFragment?.setMapWidget(WeakReference(this))
        }

        /**
         * Creates the map widget fragment on a background thread once the configuration is ready,
         * then passes it to [onComplete] on the main thread.
         *
         * @param configuration objects that holds the initial configuration a PTRMapWidgetFragment.
         * */
        @JvmStatic
        fun newInstance(
            configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration(),
            onComplete: (PTRMapWidgetFragment) -> Unit,
        ) {
            // A new single-thread executor is created on every call and is never shut down here.
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                buildWhenConfigReady(configuration, onComplete)
            }
        }

        @JvmStatic
        fun newInstance(
            configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration(),
            fragmentManager: FragmentManager,
            containerId: Int,
            onComplete: (PTRMapWidgetFragment) -> Unit,
        ) {

            // remove existing progress fragment
            val existingFragment = fragmentManager.findFragmentByTag("PTR_Progress_Fragment_Tag")
            // Any earlier progress fragment is removed first, so repeated calls do not stack
            // progress fragments under the same tag.
            existingFragment?.let {
                fragmentManager.beginTransaction()
                    .remove(it)
                    .commitAllowingStateLoss()
            }

            // Replacing the container with the progress fragment keeps it on screen until the
            // caller swaps in the built widget.
            fragmentManager
                .beginTransaction()
                .replace(containerId, ProgressFragment.newInstance(), "PTR_Progress_Fragment_Tag")
                .commitAllowingStateLoss()
            val executor = Executors.newSingleThreadExecutor()
            executor.execute {
                buildWhenConfigReadyForContainer(configuration, onComplete)
            }
        }


    }

}
