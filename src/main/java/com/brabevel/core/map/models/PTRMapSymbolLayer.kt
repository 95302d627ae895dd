/*
 * Wraps a MapLibre SymbolLayer so its icon and text style can be set both before and after the
 * native layer exists. Each property setter sends its value to the built layer when there is one,
 * then stores it in the backing field. getMapboxLayer builds the layer once from the stored fields
 * and caches it in mapboxLayer. On construction the fields are filled from the map fragment's
 * selection layer on the main thread, with the initializers' defaults as fallbacks. Anchors are
 * kept as an enum whose toString gives the style's hyphenated anchor strings.
 */
package com.brabevel.core.map.models

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.util.PointrExecutor
import java.util.UUID
import java.util.concurrent.FutureTask
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.Source

/**
 * When no identifier is passed, a random UUID string is used, so each such instance gets a
 * distinct identifier.
 */
class PTRMapSymbolLayer(override val identifier: String = UUID.randomUUID().toString()) : PTRMapLayer(identifier) {

    var iconAllowOverlap = false
        set(value) {
            // Every setter below follows this order. Before getMapboxLayer has built the layer,
            // mapboxLayer is null and only the field is stored, and getMapboxLayer reads that
            // field later. After the build, the change goes straight to the live layer.
            this.mapboxLayer?.setProperties(PropertyFactory.iconAllowOverlap(value))
            field = value
        }

    /**
     * The enum constant's toString is passed to the style as the anchor string, so it must match
     * the anchor values the style expects.
     */
    var iconAnchor = PTRMapLayerItemAnchorType.valueOf("center")
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.iconAnchor(value.toString()))
            field = value
        }

    var iconIgnorePlacement = false
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.iconIgnorePlacement(value))
            field = value
        }

    var iconImage: Drawable? = null

    var iconImageIdentifier = ""
        set(value) {
            // Names an image in the map style rather than carrying the image itself; the layer
            // looks the name up when it draws icons.
            this.mapboxLayer?.setProperties(PropertyFactory.iconImage(value))
            field = value
        }

    var iconOffset = arrayOf(0f, 0f)
        set(value) {
            // A two-element x/y offset array; textOffset follows the same shape, while
            // iconTextFitPadding takes four values.
            this.mapboxLayer?.setProperties(PropertyFactory.iconOffset(value))
            field = value
        }

    var iconOptional = false
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.iconOptional(value))
            field = value
        }

    var iconPadding = 2f
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.iconPadding(value))
            field = value
        }

    var iconSize = 1f
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.iconSize(value))
            field = value
        }

    var iconTextFitPadding = arrayOf(0f, 0f, 0f, 0f)
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.iconTextFitPadding(value))
            field = value
        }

    var iconOpacity = 1f
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.iconOpacity(value))
            field = value
        }

    var textMaxWidth = 10f
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.textMaxWidth(value))
            field = value
        }

    var textColor = Color.BLACK
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.textColor(value))
            field = value
        }

    var textSize = 16f
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.textSize(value))
            field = value
        }

    var textAnchor = PTRMapLayerItemAnchorType.valueOf("center")
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.textAnchor(value.toString()))
            field = value
        }

    var textAllowOverlap = false
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.textAllowOverlap(value))
            field = value
        }

    var textOffset = arrayOf(0f, 0f)
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.textOffset(value))
            field = value
        }

    var textOptional = false
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.textOptional(value))
            field = value
        }

    var textPadding = 2f
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.textPadding(value))
            field = value
        }

    var textOpacity = 1f
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.textOpacity(value))
            field = value
        }

    var textIgnorePlacement = false
        set(value) {
            this.mapboxLayer?.setProperties(PropertyFactory.textIgnorePlacement(value))
            field = value
        }

    var textField = "name"
        set(value) {
            // Expression.get makes each label read the feature property with this name, so the
            // default "name" shows each feature's name property rather than the literal word.
            this.mapboxLayer?.setProperties(PropertyFactory.textField(Expression.get(value)))
            field = value
        }

    override var maxZoom = PTRMapFragment.defaultMaximumZoomLevel.toFloat()
        set(value) {
            // Zoom bounds are not style properties, so they are set directly on the layer rather
            // than through setProperties.
            this.mapboxLayer?.maxZoom = value.toFloat()
            field = value
        }

    override var minZoom = PTRMapFragment.defaultMinimumZoomLevel.toFloat()
        set(value) {
            this.mapboxLayer?.minZoom = value.toFloat()
            field = value
        }

    init {
        // Defaults are read from the map's selection layer, which must happen on the UI thread
        if (PointrExecutor.isUiThread()) {
            this.applyDefaultsFromSelection()
        } else {
            val associationTask =
                FutureTask {
                    this.applyDefaultsFromSelection()
                }

            // Posting the task to the main looper makes it run on the UI thread, whatever thread
            // is constructing this object.
            Handler(Looper.getMainLooper()).post(associationTask)

            // Blocks the constructing thread until the defaults are applied, so the constructor
            // never returns with unfilled fields. Any exception from the task, such as an unknown
            // anchor string, is rethrown here wrapped in ExecutionException.
            associationTask.get()
        }
    }

    /**
     * Returns the cached layer when there is one, so on later calls the given source is ignored
     * and the layer stays bound to the id of the first source it was built with. The first call
     * builds from the current field values, so properties set before then take effect here.
     */
    override fun getMapboxLayer(source: Source): Layer {

        if (this.mapboxLayer != null) {
            return this.mapboxLayer!!
        }

        this.mapboxLayer = SymbolLayer(this.internalIdentifier, source.id).withProperties(
                PropertyFactory.iconAllowOverlap(iconAllowOverlap),
                PropertyFactory.iconAnchor(iconAnchor.toString()),
                PropertyFactory.iconIgnorePlacement(iconIgnorePlacement),
                PropertyFactory.iconImage(iconImageIdentifier),
                PropertyFactory.iconOffset(iconOffset),
                PropertyFactory.iconOptional(iconOptional),
                PropertyFactory.iconPadding(iconPadding),
                PropertyFactory.iconSize(iconSize),
                PropertyFactory.iconTextFitPadding(iconTextFitPadding),
                PropertyFactory.iconOpacity(iconOpacity),
                PropertyFactory.textMaxWidth(textMaxWidth),
                PropertyFactory.textColor(textColor),
                PropertyFactory.textSize(textSize),
                PropertyFactory.textAnchor(textAnchor.toString()),
                PropertyFactory.textAllowOverlap(textAllowOverlap),
                PropertyFactory.textOffset(textOffset),
                PropertyFactory.textOptional(textOptional),
                PropertyFactory.textPadding(textPadding),
                PropertyFactory.textOpacity(textOpacity),
                PropertyFactory.textIgnorePlacement(textIgnorePlacement),
                PropertyFactory.textField(Expression.get(textField)),
                // Reuse the selection layer's font, falling back to a default font
                PTRMapFragment.getDefaultLayerForSelection()?.textFont
                        ?: PropertyFactory.textFont(arrayOf("Arial Unicode MS Regular"))
        )

        // The zoom range is applied after construction because withProperties only takes style
        // properties.
        this.mapboxLayer!!.setMaxZoom(maxZoom.toFloat())
        this.mapboxLayer!!.setMinZoom(minZoom.toFloat())

        return this.mapboxLayer!!
    }

    /**
     * Anchor positions for icons and text; the toString override below gives the string form that
     * the setters and getMapboxLayer pass to the style.
     */
    enum class PTRMapLayerItemAnchorType {

        center,

        left,

        right,

        top,

        bottom,

        topLeft,

        topRight,

        bottomLeft,

        bottomRight;

        // Style anchor value: camel-case constant names are written hyphenated, e.g. topLeft as "top-left".
        override fun toString(): String = name.replace(Regex("[A-Z]")) { "-" + it.value.lowercase() }
    }

    /**
     * Style strings are checked first, so "top-left" gives topLeft and "center" gives center.
     * "topLeft", which matches no style string, falls through to valueOf and still resolves.
     * "middle" matches neither and makes valueOf throw IllegalArgumentException.
     */
    private fun anchorFromStyle(value: String): PTRMapLayerItemAnchorType =
            PTRMapLayerItemAnchorType.values().firstOrNull { it.toString() == value }
                    ?: PTRMapLayerItemAnchorType.valueOf(value)

    /**
     * Called only from init, which runs after every property initializer, so each assignment
     * replaces the initializer's default with the selection layer's value, or with the same
     * default again when there is none. Each assignment goes through its setter and calls
     * getDefaultLayerForSelection again.
     */
    private fun applyDefaultsFromSelection() {
        this.iconAllowOverlap = PTRMapFragment.getDefaultLayerForSelection()?.iconAllowOverlap?.value
                ?: false
        // The selection layer's anchor string is matched against the style anchor values (e.g.
        // "top-left" for topLeft) and then the enum constant names; anything else throws.
        this.iconAnchor = anchorFromStyle(PTRMapFragment.getDefaultLayerForSelection()?.iconAnchor?.value
            ?: "center")
        this.iconIgnorePlacement = PTRMapFragment.getDefaultLayerForSelection()?.iconIgnorePlacement?.value
            ?: false
        this.iconImageIdentifier = PTRMapFragment.getDefaultLayerForSelection()?.iconImage?.value
            ?: ""
        this.iconOffset = PTRMapFragment.getDefaultLayerForSelection()?.iconOffset?.value
                ?: arrayOf(0f, 0f)
        this.iconOptional = PTRMapFragment.getDefaultLayerForSelection()?.iconOptional?.value
                ?: false
        // Only the first element of the selection layer's padding value is taken, because this
        // class keeps a single padding number.
        this.iconPadding = PTRMapFragment.getDefaultLayerForSelection()?.iconPadding?.value?.get(0)
                ?: 2f
        this.iconSize = PTRMapFragment.getDefaultLayerForSelection()?.iconSize?.value ?: 1f
        this.iconTextFitPadding = PTRMapFragment.getDefaultLayerForSelection()?.iconTextFitPadding?.value
                ?: arrayOf(0f, 0f, 0f, 0f)
        this.textMaxWidth = PTRMapFragment.getDefaultLayerForSelection()?.textMaxWidth?.value
                ?: 10f
        // colorInt turns the selection layer's color into the Int form that textColor stores and
        // passes to PropertyFactory.textColor.
        this.textColor = PTRMapFragment.getDefaultLayerForSelection()?.textColor?.colorInt
                ?: Color.BLACK
        this.textSize = PTRMapFragment.getDefaultLayerForSelection()?.textSize?.value
                ?: 16f
        // Same rule as the icon anchor: the string must match a style anchor value or an enum
        // constant name or construction throws.
        this.textAnchor = anchorFromStyle(PTRMapFragment.getDefaultLayerForSelection()?.textAnchor?.value
            ?: "center")
        this.textAllowOverlap = PTRMapFragment.getDefaultLayerForSelection()?.textAllowOverlap?.value
                ?: false
        this.textOffset = PTRMapFragment.getDefaultLayerForSelection()?.textOffset?.value
                ?: arrayOf(0f, 0f)
        this.textOptional = PTRMapFragment.getDefaultLayerForSelection()?.textOptional?.value
                ?: false
        this.textPadding = PTRMapFragment.getDefaultLayerForSelection()?.textPadding?.value
                ?: 2f
        this.textIgnorePlacement = PTRMapFragment.getDefaultLayerForSelection()?.textIgnorePlacement?.value
                ?: false
        // Without a selection layer, the zoom range falls back to the fragment's defaults, the
        // same values the property initializers use.
        this.maxZoom = PTRMapFragment.getDefaultLayerForSelection()?.maxZoom
                ?: PTRMapFragment.defaultMaximumZoomLevel.toFloat()
        this.minZoom = PTRMapFragment.getDefaultLayerForSelection()?.minZoom
                ?: PTRMapFragment.defaultMinimumZoomLevel.toFloat()
    }
}
