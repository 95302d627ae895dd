package com.brabevel.core.map.views.pathfinding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.brabevel.MarkMyCarSheetBinding
import com.brabevel.core.R
import com.brabevel.core.geojson.Feature
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.helpers.extensions.ptrString
import com.brabevel.core.map.helpers.extensions.setViewVisible
import com.brabevel.core.map.models.MapConstants
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEvent
import com.brabevel.core.map.models.events_listeners.MarkMyCarDetailsEventsListener
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.Location

/**
 * The mark-my-car sheet of the map widget. In the marking view the user moves the map under the
 * car pin and confirms ([MarkMyCarDetailsEvent.Save]) or cancels; in the selected view it shows
 * the marked car's place with "take me there", edit, clear and close. Every tap is reported to
 * the widget's listeners as a [MarkMyCarDetailsEvent]; the widget's handler calls back into
 * [saveLocation], [setSelectedView], [startNavigation] and so on. The car itself is the SDK's
 * myCarFeature, drawn on the map's mark-my-car layer by [showLayer].
 */
class MarkMyCarBottomSheet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: MarkMyCarSheetBinding = MarkMyCarSheetBinding.inflate(LayoutInflater.from(context), this)

    init {
        visibility = View.GONE
        with(binding) {
            val theme = PTRMapWidgetFragment.theme
            root.setBackgroundColor(theme.backgroundColor.v1000)
            markerDetailsTitleText.setTextColor(theme.foregroundColor.v1000)
            txtViewPoiName.setTextColor(theme.foregroundColor.v1000)
            txtViewMarkerLocation.setTextColor(theme.foregroundColor.v600)
            markerLocationInformationText.setTextColor(theme.foregroundColor.v600)
            markerDetailTakeMeThereCard.setCardBackgroundColor(theme.themeColor.baseColor)
            markerDetailButtonText.setTextColor(theme.foregroundColor.v0)
            confirmButton.setCardBackgroundColor(theme.themeColor.baseColor)
            confirmText.setTextColor(theme.foregroundColor.v0)
            cancelButton.setCardBackgroundColor(theme.backgroundColor.v900)
            cancelButtonText.setTextColor(theme.foregroundColor.v800)
            editButton.setTextColor(theme.themeColor.baseColor)
            clearButton.setTextColor(theme.themeColor.baseColor)

            markerDetailsTitleText.text = context.ptrString(R.string.brabevel_my_car_title)
            markerDetailButtonText.text = context.ptrString(R.string.take_me_there)
            confirmText.text = context.ptrString(R.string.brabevel_mark_car_confirm)
            cancelButtonText.text = context.ptrString(R.string.cancel)
            editButton.text = context.ptrString(R.string.brabevel_mark_car_edit)
            clearButton.text = context.ptrString(R.string.brabevel_mark_car_clear)
            routeToPoiLoader.setViewVisible(false)

            confirmButton.setOnClickListener { report(MarkMyCarDetailsEvent.Save) }
            cancelButton.setOnClickListener { report(MarkMyCarDetailsEvent.Cancel) }
            editButton.setOnClickListener { report(MarkMyCarDetailsEvent.Edit) }
            clearButton.setOnClickListener { report(MarkMyCarDetailsEvent.Clear) }
            markerDetailTakeMeThereCard.setOnClickListener { report(MarkMyCarDetailsEvent.Navigate) }
            markerDetailCloseButton.setOnClickListener { report(MarkMyCarDetailsEvent.Close) }
        }
    }

    private val widget: PTRMapWidgetFragment?
        get() = try {
            FragmentManager.findFragment<PTRMapWidgetFragment>(this)
        } catch (e: IllegalStateException) {
            null
        } catch (e: ClassCastException) {
            null
        }

    private val myCarFeature: Feature?
        get() = Pointr.getPointr()?.myCarFeature

    private fun report(event: MarkMyCarDetailsEvent) {
        widget?.advertise { listener ->
            (listener as? MarkMyCarDetailsEventsListener)?.onMarkMyCarDetailsEvent(this, event)
        }
    }

    /** Shows the marking view: the pin is placed by moving the map, then confirmed or cancelled. */
    fun setMarkingView() {
        with(binding) {
            markActionView.setViewVisible(true)
            markerDetailLayout.setViewVisible(false)
            txtViewPoiName.text = context.ptrString(R.string.mark_your_parking_location_str)
            txtViewMarkerLocation.text = context.ptrString(R.string.brabevel_mark_car_hint)
        }
        visibility = View.VISIBLE
    }

    /** Shows the marked car: where it is, with take me there, edit, clear and close. */
    fun setSelectedView() {
        with(binding) {
            markActionView.setViewVisible(false)
            markerDetailLayout.setViewVisible(true)
        }
        updateView()
        visibility = View.VISIBLE
    }

    /** Refreshes the texts from the marked car; without one only marking is offered. */
    fun updateView() {
        val feature = myCarFeature
        with(binding) {
            editButton.setViewVisible(feature != null)
            clearButton.setViewVisible(feature != null)
            markerDetailTakeMeThereCard.setViewVisible(feature != null)
            txtViewPoiName.text = context.ptrString(
                if (feature != null) R.string.brabevel_my_car_title else R.string.no_car_marked_title_str
            )
            markerLocationInformationText.text = feature?.let { placeText(it) } ?: ""
            txtViewMarkerLocation.text = feature?.let { placeText(it) }
                ?: context.ptrString(R.string.no_car_marked_desc_str)
        }
    }

    private fun placeText(feature: Feature): String {
        val level = feature.location.level
        val building = level?.building
        return listOfNotNull(level?.title, building?.title, building?.site?.title)
            .filter { it.isNotBlank() }
            .joinToString(" / ")
    }

    /**
     * Marks the car where the map's centre (under the car pin) is, on the level the map shows, and
     * keeps it as the SDK's myCarFeature (replacing an earlier one, which leaves the map).
     */
    fun saveLocation() {
        val fragment = widget ?: return
        val target = fragment.mapFragment?.mapBoxMap?.get()?.cameraPosition?.target ?: run {
            Plog.e("Mark my car: the map has no camera position to mark")
            return
        }
        val level = fragment.level ?: run {
            Plog.e("Mark my car: no level is shown to mark the car on")
            return
        }
        myCarFeature?.let { fragment.mapFragment?.removeMarkCarFeature(listOf(it)) }
        val point = GeoPoint(target.latitude, target.longitude)
        val feature = Feature(
            typeCode = MapConstants.MARK_CAR_TYPE_CODE,
            externalIdentifier = MapConstants.MARK_CAR_POI_KEY,
            geometry = point,
            location = Location(point, level),
            attributes = mapOf(MapConstants.MARK_CAR_TITLE_KEY to context.ptrString(R.string.brabevel_my_car_title))
        )
        Pointr.getPointr()?.myCarFeature = feature
    }

    /** Puts the marked car on the map, if there is one. */
    fun addCarOnMap() {
        showLayer()
    }

    /** Draws the marked car on the map's mark-my-car layer. */
    fun showLayer() {
        val feature = myCarFeature ?: return
        widget?.mapFragment?.addFeatures(listOf(feature), MapConstants.LAYER_MARK_MY_CAR)
    }

    /** Takes the marked car off the map (while it is being moved). */
    fun hideLayer() {
        val feature = myCarFeature ?: return
        widget?.mapFragment?.removeMarkCarFeature(listOf(feature))
    }

    /** Starts the way to the marked car and closes the sheet. */
    fun startNavigation() {
        val feature = myCarFeature ?: return
        val fragment = widget ?: return
        binding.routeToPoiLoader.setViewVisible(true)
        fragment.startNavigation(feature) { message ->
            binding.routeToPoiLoader.post { binding.routeToPoiLoader.setViewVisible(false) }
            Plog.v("Mark my car navigation: $message")
        }
        hide()
    }

    fun hide() {
        visibility = View.GONE
        binding.routeToPoiLoader.setViewVisible(false)
    }
}
