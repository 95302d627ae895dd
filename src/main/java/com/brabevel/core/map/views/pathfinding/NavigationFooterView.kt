/*
 * A bottom-sheet footer for an active navigation session that shows the destination name, the ETA
 * with remaining time and distance, and a cancel button. It inflates its own layout, then posts
 * the theme and bottom-sheet setup until after its first layout pass. setModel fills the
 * destination and resets the button to the cancel state, onDestinationReached switches it to a
 * done state, and setPathModel refreshes the arrival line. Cancel taps and sheet expansion are
 * reported through NavigationFooterListener.
 */
package com.brabevel.core.map.views.pathfinding

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.brabevel.NavigationFooterBinding
import com.brabevel.core.R
import com.brabevel.core.geojson.Feature
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.models.BottomSheet
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.util.BottomSheetView
import com.brabevel.core.util.Utils
import java.util.Date

internal class NavigationFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle), BottomSheetView {

    // View
    // ****************************************************************************************************************

    private var _binding: NavigationFooterBinding? = null
    /**
     * Read by isVisibleOnScreen and notifyNavigationShown; using either before this is assigned
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var bottomSheet: BottomSheet
    /**
     * _binding is assigned in init and never cleared in this class, so the assertion holds for the
     * view's whole life.
     */
    private val binding get() = _binding!!

    // Listener
    var listener: NavigationFooterListener? = null

    // Model
    var navigationFooterModel: NavigationFooterModel? = null

    // View Lifecycle
    // ****************************************************************************************************************

    init {
        // To prevent any background view to get  the tapping event
        setOnClickListener(::onNoOpClick)

        // Passing this as the parent inflates the layout straight into this ConstraintLayout.
        _binding = NavigationFooterBinding.inflate(LayoutInflater.from(context), this)
        binding.cancelButton.setOnClickListener(::onCancelClick)

        // Postponed to a later main-thread pass, so colours and the bottom sheet are set after the
        // view has been attached and laid out.
        binding.root.post {
            applyTheme(context)
        }
    }

    override fun expand() {
        super.expand()

        // The callback is posted so the listener receives the peek height after the expansion has
        // been processed, not during the call.
        binding.cancelButton.post {
            notifyNavigationShown()
        }
    }

    /**
     * A peek height of zero is taken to mean the footer is collapsed out of view.
     */
    internal val isVisibleOnScreen get() = bottomSheet.behavior.peekHeight != 0

    // View Helper
    // ****************************************************************************************************************

    private fun onNoOpClick(view: View) {}
    private fun onCancelClick(view: View) {
        listener?.onNavigationCanceledClicked()
    }

    private fun notifyNavigationShown() {
        listener?.onNavigationShown(bottomSheet.behavior.peekHeight)
    }

    private fun applyTheme(context: Context) {
        val theme = PTRMapWidgetFragment.theme
        with(binding) {
            cancelText.setTextColor(theme.foregroundColor.v0)
            poiNameText.setTextColor(theme.foregroundColor.v1000)
            distanceText.setTextColor(theme.foregroundColor.v600)
            cancelText.text = context.ptrString(R.string.action_cancel)
            root.setBackgroundColor(theme.backgroundColor.v1000)
        }

        // Runs after theming because it is inside the posted applyTheme.
        initBottomSheet(this, true, bottomSheetView = this)
    }

    @SuppressLint("SetTextI18n")
    fun onDestinationReached() {
        with(binding) {
            // Paired with setModel, which restores the cancel text and danger colour, so a new
            // model undoes the arrived state.
            cancelText.text = context?.ptrString(R.string.Done)
            distanceText.text = context?.ptrString(R.string.Arrived)
            cancelButton.setCardBackgroundColor(PTRMapWidgetFragment.theme.successColor.v500)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setModel(model: NavigationFooterModel) {
        with(binding) {
            cancelButton.setCardBackgroundColor(PTRMapWidgetFragment.theme.dangerColor.v600)
            cancelText.text = context?.ptrString(R.string.action_cancel)
        }
        this.navigationFooterModel = model
        val destinationPOI = model.pathSession?.destination
        // A car destination shows its mark_my_car_title attribute; if absent the text is empty.
        if (destinationPOI is Feature) {
            if (destinationPOI.isCar) {
                val markMyCarTitle = destinationPOI.attributes["mark_my_car_title"]
                binding.poiNameText.text = markMyCarTitle?.toString() ?: ""
                return
            }
        }
        val destination = model.pathSession?.destination
        if (destination is Poi) {
            binding.poiNameText.text = destination.name
            return
        }
    }

    // Helper
    // ****************************************************************************************************************

    fun setNavigationFooterListener(navigationFooterListener: NavigationFooterListener) {
        this.listener = navigationFooterListener
    }

    fun setPathModel(path: Path) {
        // travelTime is in seconds, so the ETA is now plus travelTime times 1000 ms; for example
        // 90.5 seconds adds 90500 ms.
        val eta: Date = Date(System.currentTimeMillis() + (path.travelTime * 1000).toLong())
        val formattedETA = Utils.getTimeFormatter(context).format(eta)

        // The duration string receives travelTime truncated to whole seconds (90.5 becomes 90),
        // while the ETA keeps the fraction.
        val newText = context.ptrString(R.string.arrival_string, formattedETA,
            Utils.NamedTimeUnit.convertSecondsToDurationString(path.travelTime.toLong(), true, context),
            Utils.convertDistanceByLocale(path, true, context))

        // Skips the text update when the formatted line is unchanged, so repeated path updates
        // with the same values leave the TextView alone.
        if (newText != binding.distanceText.text) {
            binding.distanceText.text = newText
        }
    }

    data class NavigationFooterModel(val pathSession: PathSession?)
    interface NavigationFooterListener {
        fun onNavigationCanceledClicked()
        /**
         * Receives the sheet's peek height in pixels.
         */
        fun onNavigationShown(measuredHeight: Int)
    }
}
