package com.brabevel.core.map.models

import android.graphics.PointF
import android.view.View
import com.brabevel.core.management.models.Level
import java.util.UUID
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.plugins.markerview.MarkerView

/**
 * Add any view of your choice to the markers on map
 * @param[id] an unique id for the marker
 * @param[latitude] latitude coordinate
 * @param[longitude] longitude coordinate
 * @param[maxZoomLevel] marker hides from map when zoom level goes beyond this level
 * @param[minZoomLevel] marker hides from map when zoom level goes below this level
 * @param[level] marker only shows on this level
 * @param[view] view shown as the marker
 * @param[offsetX] horizontal center offset
 * @param[offsetY] vertical center offset
 * */
open class PTRMapMarker(
    val id: String = UUID.randomUUID().toString(),
    val latitude: Double,
    val longitude: Double,
    val maxZoomLevel: Double = 24.0,
    val minZoomLevel: Double = 0.0,
    val level: Level? = null,
    val view: View,
    var offsetX: Float = 0f,
    var offsetY: Float = 0f
) {
    internal val markerView: MarkerView = MarkerView(LatLng(latitude, longitude), view)

    private val displayDensity = view.resources.displayMetrics.density
    private var viewShown = false

    private fun adjustMarkerPosition(point: PointF): PointF {
        // viewShown makes this reveal happen once, so a marker later hidden by level or zoom is
        // not forced visible again on the next position update.
        if (view.visibility == View.GONE && !viewShown) {
            view.visibility = View.VISIBLE
            viewShown = true
        }
        // Offsets are in dp and scaled by display density; offsetX 4 at density 2.5 shifts the
        // marker 10 px right.
        return PointF(
            point.x + (offsetX * displayDensity),
            point.y + (offsetY * displayDensity)
        )
    }

    var isVisible: Boolean
        get() = view.visibility == View.VISIBLE
        set(value) {
            if (value) view.visibility = View.VISIBLE else view.visibility = View.GONE
        }

    /**
     * Markers start hidden; the first position update from the marker view reveals a view that is
     * still GONE, unless level or zoom has already set its visibility.
     */
    init {
        isVisible = false

        markerView.setOnPositionUpdateListener { point ->
            adjustMarkerPosition(point)
        }
    }

    internal var mapLevel: Level? = null
        set(value) {
            field = value
            viewShown = true
            // With no marker level or no map level the marker is shown; otherwise only when level
            // indexes match.
            isVisible = level == null || value == null || value.index == level.index
        }

    override fun equals(other: Any?): Boolean {
        return if (other is PTRMapMarker) {
            id == other.id
        } else false
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * Both zoom bounds are inclusive, so with defaults 0 to 24 a zoom of exactly 24 still shows
     * the marker.
     */
    internal fun handleZoomChange(currentZoomLevel: Double) {
        val minZoomLevelHandler = minZoomLevel
        val withinLimits =
            currentZoomLevel <= maxZoomLevel && minZoomLevelHandler <= currentZoomLevel
        val isOnTheSameLevel = level?.let { mapLevel?.index == null || mapLevel?.index == it.index } ?: true
        viewShown = true
        isVisible = withinLimits && isOnTheSameLevel
    }
}
