/*
 * Hosts a navigation header and footer in a coordinator layout and passes footer events on to
 * path-finding listeners. The init block inflates the binding and then registers a footer
 * listener. That listener reads the weakly held advertiser and notifies only listeners that are
 * PathFindingEventsListener. Callers drive the view through show, onDestinationReached and hide.
 * show clears the arrival state, and onDestinationReached sets it from the session. Footer events
 * that fire before advertiser is set are dropped.
 */
package com.brabevel.core.map.views.pathfinding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.brabevel.PathFindingBinding
import com.brabevel.core.geojson.Feature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.models.events_listeners.PathFindingEventsListener
import com.brabevel.core.pathfinding.model.LiveDirection
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.internal.advertise
import java.lang.ref.WeakReference

internal class PathFindingView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attributeSet, defStyleAttr) {

    private var _binding: PathFindingBinding? = null
    /**
     * Non-null after init, because init assigns _binding before anything reads it; reading it
     * while null throws.
     */
    internal val binding: PathFindingBinding
        get() = _binding!!
    internal var destination: Feature? = null
    internal var isDestinationReached = false
    /**
     * Held weakly so this view does not keep the advertiser alive; if the reference is null or
     * cleared, footer callbacks do nothing.
     */
    internal var advertiser: WeakReference<PTRAdvertiserImpl<PTRListener>>? = null

    init {
        _binding = PathFindingBinding.inflate(LayoutInflater.from(context), this)

        binding.footerView.setNavigationFooterListener(object : NavigationFooterView.NavigationFooterListener {
            override fun onNavigationCanceledClicked() {
                advertiser?.get()?.advertise(::notifyPathFindingClosed)
            }

            override fun onNavigationShown(measuredHeight: Int) {
                advertiser?.get()?.advertise(::notifyPathFindingShown)
            }

            private fun notifyPathFindingShown(it: PTRListener) {
                val listener = it as? PathFindingEventsListener
                listener?.pathFindingDidShown()
            }

            private fun notifyPathFindingClosed(it: PTRListener) {
                val listener = it as? PathFindingEventsListener
                listener?.pathFindingDidTapClose()
            }
        })
    }

    fun onDestinationReached(pathSession: PathSession) {
        // Stays null when the session's destination is not a Feature.
        destination = pathSession.destination as? Feature
        isDestinationReached = true
        binding.headerView.onDestinationReached(pathSession.liveDirection)
        binding.footerView.onDestinationReached()
    }

    fun dismissInstant() {
        binding.headerView.dismissInstant()
    }

    fun setFooterModel(navigationFooterModel: NavigationFooterView.NavigationFooterModel) {
        binding.footerView.setModel(navigationFooterModel)
    }

    fun setHeaderModel(liveDirection: LiveDirection, travelTimeInMinutes: Double) {
        // Converts minutes to seconds before passing them to the header, e.g. 2.5 minutes becomes
        // 150f.
        binding.headerView.setNavigationMainModel(
            false, liveDirection,
            (travelTimeInMinutes * 60).toFloat()
        )
    }

    fun show(showHeader: Boolean, showFooter: Boolean) {
        // Clears the arrival state left by an earlier onDestinationReached so a new route starts
        // unreached.
        isDestinationReached = false
        destination = null
        if (showFooter) {
            binding.footerView.expand()
        }
        if (showHeader) {
            binding.headerView.show()
        }
    }

    fun hide(onComplete: () -> Unit = {}) {
        // onComplete is given only to the footer collapse; the header dismiss runs right after and
        // is not awaited.
        binding.footerView.collapse(onComplete)
        binding.headerView.dismiss()
    }
}
