/*
 * Shows a route summary in a bottom sheet: destination, location, travel time, distance and the
 * route steps. Its buttons report navigate and dismiss actions to listeners through a weakly held
 * advertiser. A model passed to setModel is rendered on the view's message queue, and the sheet's
 * peek height is then animated to fit the measured content. Both buttons share one 500 ms click
 * gate, run on a single-thread scheduler that attach recreates and detach shuts down. After detach
 * the binding is cleared, so calls that go through it do nothing.
 */
package com.brabevel.core.map.views.route

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.brabevel.RouteSummaryViewBinding
import com.brabevel.core.R
import com.brabevel.core.management.PTRListener
import com.brabevel.core.map.helpers.extensions.isScreenReaderOn
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.BottomSheet
import com.brabevel.core.map.models.RouteSummaryViewAction
import com.brabevel.core.map.models.events_listeners.RouteSummaryEventsListener
import com.brabevel.core.map.viewmodels.route.RouteSummaryViewModel
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.BottomSheetView
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.util.PointrExecutor
import com.brabevel.core.util.Utils
import com.brabevel.core.util.internal.advertise
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal class RouteSummaryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), BottomSheetView {

    /**
     * Runs only the delayed click-gate resets. It is replaced with a fresh one on reattach because
     * a shut-down executor cannot schedule.
     */
    private var executor = Executors.newSingleThreadScheduledExecutor()
    /**
     * Non-null while a click gate is open. Click handlers read it without the lock and the
     * executor thread clears it, hence volatile.
     */
    @Volatile
    private var clickFuture: ScheduledFuture<*>? = null

    private val handleHeightDp = 48

    /**
     * Nullable so it can be dropped on detach; every use of this field goes through a null-safe
     * call.
     */
    private var binding: RouteSummaryViewBinding?
    lateinit override var bottomSheet: BottomSheet
    lateinit var ptrMapWidgetFragment: WeakReference<PTRMapWidgetFragment>

    // region event listeners
    var advertiser: WeakReference<PTRAdvertiserImpl<PTRListener>>? = null
    // endregion

    init {
        PointrExecutor(this.javaClass.name)

        binding = RouteSummaryViewBinding.inflate(LayoutInflater.from(context), this)
        binding?.apply {
            val theme = PTRMapWidgetFragment.theme

            bottomContainer.backgroundTintList = ColorStateList.valueOf(theme.backgroundColor.v1000)
            handle.backgroundTintList = ColorStateList.valueOf(theme.foregroundColor.v500)

            locationText.setTextColor(theme.foregroundColor.v600)
            sourceLabel.setTextColor(theme.foregroundColor.v600)
            destinationText.setTextColor(theme.foregroundColor.v1000)
            travelInfoText.setTextColor(theme.foregroundColor.v0)
            directionsLabel.setTextColor(theme.themeColor.baseColor)
            sourceValue.setTextColor(theme.themeColor.baseColor)

            navigateCard.setCardBackgroundColor(theme.themeColor.baseColor)
            navigateText.setTextColor(theme.foregroundColor.v0)
            navigateText.text = context.ptrString(R.string.take_me_there)

            directionsLabel.text = context.ptrString(R.string.Directions)
            sourceLabel.text = context.ptrString(R.string.poi_detail_source_location_label)
            sourceValue.text = context.ptrString(R.string.poi_detail_source_location_value)
            stepsList.adapter = RouteStepListAdapter()

            navigateCard.setOnClickListener { onNavigateClick(it) }
            dismissButton.setOnClickListener { onDismissClick(it) }
            // Inside apply this resolves to the summary view itself, so a tap anywhere on it opens
            // the sheet fully when a screen reader is on.
            setOnClickListener { expandOnScreenReader(context, it) }

            initBottomSheet(this@RouteSummaryView, true, peekView = this.sheetLayout)
        }
    }


    override fun onAnimationEnd(peekHeight: Int) {
        // send the summary shown event only when peek animation completes
        advertiser?.get()?.advertise { listener ->
            (listener as? RouteSummaryEventsListener)?.let { routeSummaryListener ->
                routeSummaryListener.onRouteSummaryViewAction(RouteSummaryViewAction.SHOWN, this@RouteSummaryView)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Recreates the scheduler shut down by a previous detach, so the click gate works again
        // after the view is reattached.
        if (executor.isShutdown) executor = Executors.newSingleThreadScheduledExecutor()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // shutdownNow drops any pending reset. Clearing clickFuture here keeps the next click
        // after reattach from being treated as a repeat.
        executor.shutdownNow()
        clickFuture = null
        binding = null
    }


    // region binding listeners
    private fun onNavigateClick(v: View) {
        // A click while the gate is open is ignored and the pending reset is replaced, so the gate
        // lasts 500 ms after the latest click. Clicks at 0, 300 and 900 ms act at 0, are ignored
        // at 300 (the gate moves to 800) and act at 900.
        if (clickFuture != null) {
            Plog.v("Its a repetitive click within 500ms. Will not act on it")
            clickFuture?.cancel(true)
            scheduleClickReset()
            return
        }
        advertiser?.get()?.advertise { listener ->
            (listener as? RouteSummaryEventsListener)?.let { routeSummaryListener ->
                routeSummaryListener.onRouteSummaryViewAction(RouteSummaryViewAction.NAVIGATE, this@RouteSummaryView)
            }
        }
        // The gate opens only after listeners are notified, and it covers both buttons.
        scheduleClickReset()
    }

    /**
     * Shares the navigate button's gate, so a dismiss within 500 ms of a navigate click is ignored
     * too.
     */
    private fun onDismissClick(v: View) {
        if (clickFuture != null) {
            Plog.v("Its a repetitive click within 500ms. Will not act on it")
            clickFuture?.cancel(true)
            scheduleClickReset()
            return
        }
        advertiser?.get()?.advertise { listener ->
            (listener as? RouteSummaryEventsListener)?.let { routeSummaryListener ->
                routeSummaryListener.onRouteSummaryViewAction(RouteSummaryViewAction.DISMISS, this@RouteSummaryView)
            }
        }
        scheduleClickReset()
    }

    // Only the reset that is still the current gate clears it.
    private fun scheduleClickReset() {
        val lock = this
        // Holding the lock while scheduling means the reset task, which takes the same lock,
        // cannot compare clickFuture until both future and clickFuture are assigned.
        synchronized(lock) {
            var future: ScheduledFuture<*>? = null
            future = executor.schedule({
                synchronized(lock) {
                    if (clickFuture === future) {
                        Plog.v("Can now handle next click event")
                        clickFuture = null
                    }
                }
            }, 500, TimeUnit.MILLISECONDS)
            clickFuture = future
        }
    }

    private fun expandOnScreenReader(context: Context, v: View) {
        if (context.isScreenReaderOn()) {
            bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
    // endregion

    fun setModel(model: RouteSummaryViewModel) {
        // The model is stored even when the binding has been cleared, so routeSummaryModel always
        // holds the last model passed in.
        this.routeSummaryModel = model
        binding?.apply {
            // Posting defers the update to the view's message queue, so it runs on the UI thread
            // after pending layout work.
            contentLayout.post { updateUI(this, model) }
        }
    }

    private fun updateUI(binding: RouteSummaryViewBinding, model: RouteSummaryViewModel) {
        binding.apply {
            destinationText.text = model.destinationName
            locationText.text = "${model.poi?.location?.level?.title
                }" + " / ${model.poi?.location?.level?.building?.displayableTitle
                }" + " / ${model.poi?.location?.level?.building?.site?.title}"

            val timeStr = Utils.NamedTimeUnit.convertSecondsToDurationString(model.path.travelTime.toLong(), true, this@RouteSummaryView.context)

            travelInfoText.text = "$timeStr - ${Utils.convertDistanceByLocale(model.path, false, this@RouteSummaryView.context)}"

            (stepsList.adapter as RouteStepListAdapter).setItems(model.steps)

            // Posted again so the peek height is measured after the new steps have been laid out.
            sheetLayout.post { updatePeekHeight(this) }
        }
    }

    private fun updatePeekHeight(binding: RouteSummaryViewBinding) {
        binding.apply {
            // For example, if the content measures 300 px and dpToPx(48) gives 96, the peek
            // animates to 396 px.
            val targetPeekHeight = sheetLayout.measuredHeight + Utils.dpToPx(handleHeightDp)
            this@RouteSummaryView.animatePeekHeight(targetPeekHeight)
        }
    }

    fun setBottomButtonEnabled(isEnabled: Boolean) {
        binding?.navigateCard?.apply {
            this.isEnabled = isEnabled
            // A disabled button stays visible but at 60 percent opacity.
            this@apply.alpha = if(isEnabled) 1f else .6f
        }
    }

    fun updatePathFindingStatus(isPathFindingEnabled: Boolean) {
        binding?.apply {
           if (isPathFindingEnabled) {
               navigateCard.visibility = View.VISIBLE
           }else {
               navigateCard.visibility = View.GONE
           }
        }
    }

    // region model
    lateinit var routeSummaryModel: RouteSummaryViewModel
    // endregion

    /** True while the summary sheet is on screen, open or at its peek height. */
    val isExpandedOrPeeking: Boolean
        get() = visibility == View.VISIBLE && this::bottomSheet.isInitialized &&
            (bottomSheet.isExpanded || bottomSheet.behavior.peekHeight > 0)
}
