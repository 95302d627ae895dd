/*
 * Reads and writes filters on MapLibre style layers and rebuilds them so one level is shown. Only
 * heatmap, circle, symbol, fill, line and fill-extrusion layers carry a filter here. updateLevel
 * reads the text of the current filter, together with the custom and location layer checks, to
 * choose which conditions to build, and then replaces the whole filter.
 */
package com.brabevel.core.map.models

import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.PositioningTypes
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.HeatmapLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.SymbolLayer

/**
 * Any other layer type yields null, which the has-filter checks read as false.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun Layer.getFilter() = when (this) {
    is HeatmapLayer -> this.filter
    is CircleLayer -> this.filter
    is SymbolLayer -> this.filter
    is FillLayer -> this.filter
    is LineLayer -> this.filter
    is FillExtrusionLayer -> this.filter
    else -> null
}

/**
 * Layer types outside the six handled ones are left unchanged, with no error.
 */
internal fun Layer.setFilter(expression: Expression) {
    when (this) {
        is HeatmapLayer -> this.setFilter(expression)
        is CircleLayer -> this.setFilter(expression)
        is SymbolLayer -> this.setFilter(expression)
        is FillLayer -> this.setFilter(expression)
        is LineLayer -> this.setFilter(expression)
        is FillExtrusionLayer -> this.setFilter(expression)
        else -> { }
    }
}

/**
 * Any filter whose text contains levelKey anywhere counts, and a missing filter gives false.
 */
internal fun Layer.getHasLevelFilter(): Boolean =
    this.getFilter()?.toString()?.contains(MapConstants.levelKey) ?: false

internal fun Layer.getHasBuildingFilter(): Boolean =
    this.getFilter()?.toString()?.contains(MapConstants.buildingIdKey) ?: false

/**
 * Replaces the layer's filter rather than extending it. A layer with neither hint in its filter,
 * and that is neither custom nor a location layer, keeps its old filter.
 */
fun Layer.updateLevel(level: Level) {
    val conditions = mutableListOf<Expression>()

    if (this.getHasLevelFilter() || isCustomLayer() || isMapboxLocationLayer()) {
        // Features tagged with the invalid level stay visible on every level.
        val isUndefined = Expression.eq(Expression.get(MapConstants.levelKey), Expression.literal(PositioningTypes.INVALID_INTEGER))
        val levelMatches = Expression.any(
            Expression.eq(Expression.get(MapConstants.levelKey), Expression.literal(level.index)),
            isUndefined
        )

        conditions.add(levelMatches)
    }

    if (this.getHasBuildingFilter() || isCustomLayer() || isMapboxLocationLayer()) {
        // The invalid id always maps to true, so features not tied to a building pass. Every
        // building of the level's site is added, and with no building, site or buildings only this
        // stop remains.
        val matchStops = mutableListOf(Expression.stop(PositioningTypes.INVALID_INTEGER, true))
        level.building?.site?.buildings?.forEach {
            matchStops.add(Expression.stop(it.internalIdentifier, true))
        }

        // Any other bid falls to the false default. Example: level index 2 in a site with
        // buildings 10 and 11 gives all(any(lvl == 2, lvl == invalid), match(bid: invalid, 10 and
        // 11 true, else false)), plus customLayerId == id for a custom layer.
        val bidExpression = Expression.match(
            Expression.get(MapConstants.buildingIdKey),
            Expression.literal(false),
            *matchStops.toTypedArray()
        )

        conditions.add(bidExpression)
    }

    if (isCustomLayer()) {
        val layerIdKeyEq = Expression.eq(Expression.get(MapConstants.customLayerKey), Expression.literal(this.id))
        conditions.add(layerIdKeyEq)
    }

    if (conditions.isEmpty()) {
        return
    }

    //merge conditions
    val filterExpression = Expression.all(*conditions.toTypedArray())

    setFilter(filterExpression)
}

internal fun Layer.isCustomLayer(): Boolean {
    return PTRMapLayer.isCustomDrawingLayer(this)
}

internal fun Layer.isMapboxLocationLayer(): Boolean {
    return this.id.startsWith(MapConstants.MAPBOX_LOCATION_LAYER_PREFIX)
}

/**
 * Relies on SDK ids ending in PTR_SUFFIX.
 */
internal fun Layer.isPTRLayer(): Boolean {
    return this.id.endsWith(MapConstants.PTR_SUFFIX)
}

internal fun Layer.isMarkMyCarLayer(): Boolean {
    return this.id == PTRMapLayer.getInternalIdentifier(MapConstants.LAYER_MARK_MY_CAR)
}
