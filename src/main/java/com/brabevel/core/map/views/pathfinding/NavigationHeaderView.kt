/*
 * Shows a navigation header with the current instruction, the distance to the next node, a
 * progress track that moves an icon card toward a destination card, and a pulsing ring animation.
 * Callers feed each live update to setNavigationMainModel, where the first update after
 * construction or dismiss records the route's travel time and starts the pulse, and later updates
 * move the progress from the remaining time. show applies theme colours and icons and fades the
 * header in, dismiss resets the route state, and onDestinationReached stops the pulse and fills
 * the progress. The pulse is a self-reposting runnable on a main-thread handler, and every hide or
 * detach path removes it from that handler.
 */
package com.brabevel.core.map.views.pathfinding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.brabevel.MainViewBinding
import com.brabevel.NavigationHeaderBinding
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.AnimUtils
import com.brabevel.core.map.helpers.extensions.isScreenReaderOn
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.pathfinding.model.LiveDirection
import com.brabevel.core.pathfinding.model.LiveDirectionType
import com.brabevel.core.util.Utils
import com.brabevel.core.util.extensions.getDrawableWithTintColor

class NavigationHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read once when the view is built, so a theme change afterwards does not alter the card fill.
     */
    private val cardFillColor = PTRMapWidgetFragment.theme.foregroundColor.v100
    /**
     * Last direction accepted; null means no update has arrived since construction or dismiss,
     * which makes the next update take the first-update path.
     */
    private var currentDirection: LiveDirection? = null
    /**
     * Starts at Long.MAX_VALUE so that, until bindMainView records a real time, the elapsed time
     * is negative and no repeat announcement is made.
     */
    private var lastAnnouncementTime = Long.MAX_VALUE
    /**
     * Null means no caller override, so the getter falls back to configuration.
     */
    private var themeAccentOverride: Boolean? = null

    /**
     * Drawable resource ids; when null, show uses built-in drawables tinted by the theme.
     */
    var progressIcon: Int? = null
    var destinationIcon: Int? = null
    /**
     * Largest total travel time seen for the current route, used as the denominator of the
     * progress fraction.
     */
    private var maxTravelTime = 0f

    /**
     * Both animators are kept so a new progress update can cancel the ones still running.
     */
    private var marginAnimator: ValueAnimator? = null
    private var widthAnimator: ValueAnimator? = null

    private val handler = Handler(Looper.getMainLooper())
    private lateinit var pulseRunnable: Runnable
    /**
     * Whether the pulse belongs to the current route, separate from whether it is posted:
     * dismissInstant removes the callback but keeps this flag, so show or reattaching can restart
     * it.
     */
    private var isPulseRunning = false

    private lateinit var viewBinding: NavigationHeaderBinding
    val binding: NavigationHeaderBinding
        get() = viewBinding

    /**
     * Resolution order is the caller override, then the global UI configuration, then true when
     * neither is available.
     */
    var isNavigationHeaderThemeAccentColorEnabled: Boolean
        get() {
            return themeAccentOverride
                ?: Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.isNavigationHeaderThemeAccentColor
                ?: true
        }
        set(value) {
            themeAccentOverride = value
        }

    init {
        viewBinding = NavigationHeaderBinding.inflate(LayoutInflater.from(context), this)

        viewBinding.mainView.root.background = null

        pulseRunnable = Runnable {
            // The three rings grow to twice their size and fade over 1000, 700 and 400 ms, then
            // snap back to full size and opacity for the next cycle.
            binding.pulseRing1.animate().scaleX(2f).scaleY(2f).alpha(0f).setDuration(1000).withEndAction {
                binding.pulseRing1.scaleX = 1f
                binding.pulseRing1.scaleY = 1f
                binding.pulseRing1.alpha = 1f
            }
            binding.pulseRing2.animate().scaleX(2f).scaleY(2f).alpha(0f).setDuration(700).withEndAction {
                binding.pulseRing2.scaleX = 1f
                binding.pulseRing2.scaleY = 1f
                binding.pulseRing2.alpha = 1f
            }
            binding.pulseRing3.animate().scaleX(2f).scaleY(2f).alpha(0f).setDuration(400).withEndAction {
                binding.pulseRing3.scaleX = 1f
                binding.pulseRing3.scaleY = 1f
                binding.pulseRing3.alpha = 1f
            }
            // The runnable posts itself again every second, so the pulse repeats until it is removed
            // from the handler when the header is hidden or detached. Calling run() again while it
            // is scheduled would leave two loops posting in parallel.
            handler.postDelayed(pulseRunnable, 1000)
        }
    }

    /**
     * Callers pass their animate flag as hideDistance, so onDestinationReached, which passes true,
     * shows the message with no distance text. Icon and text colours both switch between v0 and
     * v1000 of the foreground palette.
     */
    private fun bindMainView(v: MainViewBinding, direction: LiveDirection, hideDistance: Boolean) {
        val theme = PTRMapWidgetFragment.theme
        v.directionIcon.setImageResource(direction.icon)
        v.directionIcon.imageTintList = ColorStateList.valueOf(
            if (isNavigationHeaderThemeAccentColorEnabled)
                theme.foregroundColor.v0
            else
                theme.foregroundColor.v1000
        )

        v.directionMessage.text = direction.message
        v.directionMessage.setTextColor(
            if (isNavigationHeaderThemeAccentColorEnabled)
                theme.foregroundColor.v0
            else
                theme.foregroundColor.v1000
        )
        v.distanceLeftToReachNextNode.setTextColor(
            if (isNavigationHeaderThemeAccentColorEnabled)
                theme.foregroundColor.v0
            else
                theme.foregroundColor.v1000
        )
        if (hideDistance) {
            v.distanceLeftToReachNextNode.text = null
            v.distanceLeftToReachNextNode.setViewVisible(false)
        } else {
            v.distanceLeftToReachNextNode.setViewVisible(direction.shouldDisplayDistance)
            if (direction.shouldDisplayDistance) {
                v.distanceLeftToReachNextNode.text = formatDistanceText(direction)
            }
        }
        // Binding counts as an announcement, which restarts the quiet period used by the
        // screen-reader path in setNavigationMainModel.
        lastAnnouncementTime = System.currentTimeMillis()
    }

    /**
     * Straight directions use R.string.for_str and every other type uses R.string.in_str, each
     * filled with the locale-converted distance.
     */
    private fun formatDistanceText(direction: LiveDirection) = context.ptrString(
        if (direction.type == LiveDirectionType.Straight) R.string.for_str else R.string.in_str, Utils.convertDistanceByLocale(direction, context)
    )

    /**
     * Example: width 1000, progress card width 100, progress 0.5 gives a reduction of 450. In LTR
     * the left margin animates to 450, and with a dash width of 60 px the bar animates to 510. In
     * RTL the right margin animates to 450, marginDestination is 550, and the bar width is 1000 -
     * (550 - 60) = 510, so both directions give the same bar width.
     */
    private fun animateProgress(progress: Float) {
        widthAnimator?.cancel()
        marginAnimator?.cancel()

        val dashWidth = Utils.dpToPx(20)
        // Progress 0 keeps the card at the start edge, and progress 1 moves it across all the free
        // width of the header.
        val headerWidthReduction = (width - binding.progressCard.width) * progress
        val navConstraints = binding.progressCard.layoutParams as ViewGroup.MarginLayoutParams
        val progressConstraints = binding.progressBar.layoutParams as ViewGroup.MarginLayoutParams
        val marginDestination = if (binding.headerBackground.layoutDirection != LAYOUT_DIRECTION_RTL) {
            headerWidthReduction
        } else {
            width - headerWidthReduction
        }
        marginAnimator = if (binding.headerBackground.layoutDirection != LAYOUT_DIRECTION_RTL) {
            AnimUtils.startIntAnimator(navConstraints.leftMargin, headerWidthReduction.toInt()) {
                navConstraints.leftMargin = it.animatedValue as Int
                binding.progressCard.requestLayout()
            }
        } else {
            AnimUtils.startIntAnimator(navConstraints.rightMargin, headerWidthReduction.toInt()) {
                navConstraints.rightMargin = it.animatedValue as Int
                binding.progressCard.requestLayout()
            }
        }

        val theta = if (binding.headerBackground.layoutDirection != LAYOUT_DIRECTION_RTL) {
            marginDestination + dashWidth
        } else {
            width - (marginDestination - dashWidth)
        }

        widthAnimator = AnimUtils.startIntAnimator(progressConstraints.width, theta.toInt()) {
            progressConstraints.width = it.animatedValue as Int
            binding.progressBar.requestLayout()
        }
    }

    /**
     * Example: with maxTravelTime 600 and a remaining total of 150, progress is (600 - 150) / 600
     * = 0.75. A total larger than the current maximum raises the maximum and gives progress 0. The
     * first update animates no progress.
     */
    fun setNavigationMainModel(animate: Boolean, liveDirection: LiveDirection, totalTravelTimeInSeconds: Float) {
        if (currentDirection == null) {
            maxTravelTime = totalTravelTimeInSeconds
            isPulseRunning = true
            pulseRunnable.run()
        } else {
            if (totalTravelTimeInSeconds > maxTravelTime) {
                maxTravelTime = totalTravelTimeInSeconds
            }
            animateProgress(((maxTravelTime - totalTravelTimeInSeconds) / maxTravelTime).coerceAtLeast(0f).coerceAtMost(1f))
        }

        if (context.isScreenReaderOn()) {
            // Only the distance changed, so the message is not rebound; screen-reader output is
            // limited to one update per configured period.
            if (currentDirection != null && currentDirection!!.isSameExceptDistance(liveDirection)) {
                binding.mainView.distanceLeftToReachNextNode.setViewVisible(liveDirection.shouldDisplayDistance)
                val timeDiff = System.currentTimeMillis() - lastAnnouncementTime
                // Period is taken from configuration in seconds, 10 when absent, giving 10000 ms
                // by default.
                val announcePeriodInMilli = (Pointr.getPointr()?.configurationManager?.globalConfiguration?.userInterfaceConfiguration?.accessibilityAnnouncePeriodInSec
                    ?: 10) * 1000
                // announce at most once per configured period
                if (timeDiff > announcePeriodInMilli) {
                    // same distance as before: announce message and distance again, otherwise only update the distance text
                    if (currentDirection?.distance == liveDirection.distance) {
                        val distanceText = formatDistanceText(liveDirection)
                        binding.mainView.root.announceForAccessibility(liveDirection.message + " " + distanceText)
                    } else {
                        binding.mainView.distanceLeftToReachNextNode.text = formatDistanceText(liveDirection)
                    }
                    lastAnnouncementTime = System.currentTimeMillis()
                    // currentDirection moves only when an announcement is made, so the distance
                    // check above compares against the last announced direction, not the last
                    // update.
                    currentDirection = liveDirection
                }
            } else {
                // A new instruction is bound at once, without the fade used on the visual path.
                bindMainView(binding.mainView, liveDirection, animate)
                lastAnnouncementTime = System.currentTimeMillis()
                currentDirection = liveDirection
            }
        } else {
            if (currentDirection != null && currentDirection!!.isSameExceptDistance(liveDirection)) {
                // only the distance changed, so update it without animation
                binding.mainView.distanceLeftToReachNextNode.setViewVisible(liveDirection.shouldDisplayDistance)
                if (liveDirection.shouldDisplayDistance) {
                    binding.mainView.distanceLeftToReachNextNode.text = formatDistanceText(liveDirection)
                }
            } else {
                // The new direction is bound only when the 200 ms fade ends. currentDirection is
                // set below right away, so an update arriving during the fade is compared against
                // this direction.
                AnimUtils.alphaAnimator(view = binding.mainView.root, alpha = 1f, visibilityAfter = View.VISIBLE, duration = 200)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            bindMainView(binding.mainView, liveDirection, animate)
                        }
                    })
                    .start()
            }
            currentDirection = liveDirection
        }
    }

    fun show() {
        progressIcon?.let {
            binding.progressIconView.setImageResource(it)
            // A custom icon gets a transparent card, while the built-in drawable below keeps the
            // themed card fill.
            binding.progressCard.setCardBackgroundColor(0)
        } ?: run {
            binding.progressIconView.setImageDrawable(context.getDrawableWithTintColor(
                    R.drawable.follow_the_line, if (isNavigationHeaderThemeAccentColorEnabled)
                        PTRMapWidgetFragment.theme.foregroundColor.baseColor else PTRMapWidgetFragment.theme.foregroundColor.v1000
                ))
            binding.progressCard.setCardBackgroundColor(cardFillColor)
        }

        destinationIcon?.let {
            binding.destinationIconView.setImageResource(it)
            binding.destinationCard.setCardBackgroundColor(0)
        } ?: run {
            binding.destinationIconView.setImageDrawable(context.getDrawableWithTintColor(
                    R.drawable.destination_flag, if (isNavigationHeaderThemeAccentColorEnabled)
                        PTRMapWidgetFragment.theme.themeColor.baseColor else PTRMapWidgetFragment.theme.foregroundColor.v1000
                ))
            binding.destinationCard.setCardBackgroundColor(cardFillColor)
        }

        binding.headerBackground.setBackgroundColor(
            if (isNavigationHeaderThemeAccentColorEnabled)
                PTRMapWidgetFragment.theme.themeColor.baseColor
            else
                PTRMapWidgetFragment.theme.backgroundColor.v1000
        )
        binding.progressBar.setBackgroundColor(PTRMapWidgetFragment.theme.successColor.v600)
        binding.progressTrack.setBackgroundColor(
            if (isNavigationHeaderThemeAccentColorEnabled)
                PTRMapWidgetFragment.theme.themeColor.v900
            else
                PTRMapWidgetFragment.theme.themeColor.baseColor
        )

        // Set before the fade so the view is laid out while its alpha animates to 1.
        visibility = View.VISIBLE
        AnimUtils.alphaAnimator(view = this, alpha = 1f, visibilityAfter = View.VISIBLE).start()
        // Restarts the pulse only when a route already started it; before the first update nothing
        // runs.
        resumePulse()

        // With a screen reader on, the progress track, cards and pulse rings are hidden, leaving
        // only the instruction view.
        if (context?.isScreenReaderOn() == true) {
            binding.progressTrack.visibility = View.GONE
            binding.progressBar.visibility = View.GONE
            binding.destinationCard.visibility = View.GONE
            binding.pulseRing1.visibility = View.GONE
            binding.pulseRing2.visibility = View.GONE
            binding.pulseRing3.visibility = View.GONE
            binding.progressCard.visibility = View.GONE
        }
    }

    /**
     * Unlike dismissInstant, also clears the route state and returns the progress card to the
     * start, so the next update is treated as a new route.
     */
    fun dismiss() {
        dismissInstant()
        currentDirection = null
        animateProgress(0f)
        handler.removeCallbacks(pulseRunnable)
        isPulseRunning = false
    }

    fun dismissInstant() {
        alpha = 0f
        visibility = GONE
        handler.removeCallbacks(pulseRunnable)
    }

    /**
     * Removing pending callbacks before run keeps a single repost loop even if one is already
     * scheduled.
     */
    private fun resumePulse() {
        if (isPulseRunning) {
            handler.removeCallbacks(pulseRunnable)
            pulseRunnable.run()
        }
    }

    /**
     * dismissInstant leaves the view GONE, so reattaching a hidden header does not restart the
     * pulse.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == View.VISIBLE) resumePulse()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(pulseRunnable)
        super.onDetachedFromWindow()
    }

    fun onDestinationReached(liveDirection: LiveDirection) {
        handler.removeCallbacks(pulseRunnable)
        isPulseRunning = false
        // A total of 1 second makes the update near-complete; the progress animation it starts is
        // cancelled by animateProgress(1f) below.
        setNavigationMainModel(true, liveDirection, 1f)
        // Posted to the view's queue, so the icon swap runs after this method returns. In the
        // fallback the progress card keeps its current fill colour.
        binding.progressIconView.post {
            destinationIcon?.let {
                binding.progressIconView.setImageResource(it)
                binding.progressCard.setCardBackgroundColor(0)
            } ?: run {
                binding.progressIconView.setImageDrawable(binding.progressIconView.context.getDrawableWithTintColor(
                        R.drawable.destination_flag, if (isNavigationHeaderThemeAccentColorEnabled)
                            PTRMapWidgetFragment.theme.themeColor.baseColor else PTRMapWidgetFragment.theme.foregroundColor.v1000
                    ))
            }
        }

        animateProgress(1f)
        // Fades the header background from its normal colour to the success colour. The animator
        // may be null, so its duration is set to 2000 ms only when one is returned.
        AnimUtils.startColorAnimator(
                startColor = if (isNavigationHeaderThemeAccentColorEnabled)
                    PTRMapWidgetFragment.theme.themeColor.baseColor else PTRMapWidgetFragment.theme.backgroundColor.v1000,
                endColor = PTRMapWidgetFragment.theme.successColor.v600,
                listener = { animation ->
                    binding.headerBackground.setBackgroundColor(animation.animatedValue as Int)
                }
            )?.duration = 2000
    }
}
