/*
 * A floating action button that shows an icon for the current map tracking mode. Icons tinted from
 * the shared widget theme are built once in the constructor and stored in a map keyed by mode.
 * `updateUi` posts `refreshImage`, which looks up the icon for `state`, stores the mode's name
 * resource id in `tag`, and hides and re-shows the button if it is visible. A click calls
 * `onButtonClick`, which passes `notifyListenerClick` to the inherited `advertise`, so each
 * listener it reaches gets `onClick`.
 */
package com.brabevel.core.map.views.tracking_mode

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.View
import com.brabevel.core.R
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.map.views.helper_views.PTRFloatingActionButton
import com.brabevel.core.util.extensions.getDrawableWithTintColor

class PTRMapTrackingModeButton @JvmOverloads constructor(val theContext: Context, attributeSet: AttributeSet? = null, defAttrStyle: Int = 0) : PTRFloatingActionButton<PTRMapTrackingModeButton.Listener>(theContext, attributeSet, defAttrStyle) {

    /**
     * These icons are tinted only once, from the theme as it is at construction, so later theme
     * changes do not recolour them. Both path tracking modes share the same icon resource.
     */
    private val drawables = ArrayMap<MapTrackingMode, Drawable>()

    /**
     * A plain property with no custom setter, so assigning it does not redraw the icon; call
     * `updateUi` afterwards.
     */
    var state: MapTrackingMode = MapTrackingMode.NOT_AVAILABLE

    /**
     * The drawables must be loaded before the first refresh, because `refreshImage` reads them by
     * `state`, which starts as NOT_AVAILABLE.
     */
    init {
        loadDrawables()
        setBackgroundTintList(ColorStateList.valueOf(PTRMapWidgetFragment.theme.backgroundColor.v1000))
        this.updateUi()
        setOnClickListener {
            onButtonClick(this)
        }
    }


    private fun loadDrawables() {
        val theme = PTRMapWidgetFragment.theme

        drawables[MapTrackingMode.NOT_AVAILABLE] = theContext.getDrawableWithTintColor(R.drawable.ic_tracking_mode_not_available, theme.backgroundColor.v600)
        drawables[MapTrackingMode.NO_TRACKING] = theContext.getDrawableWithTintColor(R.drawable.ic_tracking_mode_no_tracking_new, theme.themeColor.baseColor)
        drawables[MapTrackingMode.LOCATION_TRACKING] = theContext.getDrawableWithTintColor(R.drawable.ic_tracking_mode_location_tracking, theme.themeColor.baseColor)
        drawables[MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION] = theContext.getDrawableWithTintColor(R.drawable.ic_tracking_mode_rotational_tracking, theme.themeColor.baseColor)
        drawables[MapTrackingMode.PATH_TRACKING] = theContext.getDrawableWithTintColor(R.drawable.ic_tracking_mode_path_tracking, theme.themeColor.baseColor)
        drawables[MapTrackingMode.OUTDOOR_PATH_TRACKING] = theContext.getDrawableWithTintColor(R.drawable.ic_tracking_mode_path_tracking, theme.themeColor.baseColor)
    }

    interface Listener {

        /**
         * The empty default bodies let an implementer override only the callback it needs.
         */
        fun onMapTrackingModeButtonStateChanged(button: PTRMapTrackingModeButton, previousState: MapTrackingMode, newState: MapTrackingMode) {

        }

        fun onClick() {
        }
    }

    internal fun updateUi() {
        // `View.post` queues the refresh on the view's UI thread. The icon is chosen from `state`
        // as it is when the runnable runs, not when `updateUi` was called.
        post { refreshImage(this) }
    }


    companion object {
        /**
         * The lambda is kept in the companion object and takes the button as an argument, so one
         * instance serves every button.
         */
        private val refreshImage: (PTRMapTrackingModeButton) -> Unit = {
            it.tag = it.state.visibleNameResourceId
            it.setImageDrawable(it.drawables[it.state])
            if (it.visibility == View.VISIBLE) {
                // Re-show the visible button after the icon change
                it.hide()
                it.show()
            }
        }

        /**
         * Dispatch goes through the base class's `advertise`, with the per-listener action below.
         */
        private val onButtonClick: (PTRMapTrackingModeButton) -> Unit = {
            it.advertise(notifyListenerClick)
        }

        private val notifyListenerClick: (PTRMapTrackingModeButton.Listener) -> Unit = {
            it.onClick()
        }
    }
}
