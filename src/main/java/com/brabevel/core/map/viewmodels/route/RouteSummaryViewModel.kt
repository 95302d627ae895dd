/*
 * Summarises a whole path as a list of step view models, along with the destination point of
 * interest and its name.
 */
package com.brabevel.core.map.viewmodels.route

import android.content.Context
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.LocationAware

data class RouteSummaryViewModel (
    var destinationName: String,
    val steps : List<RouteStepItemViewModel>,
    val poi: Poi?,
    val path: Path
) {
    /**
     * When aware is given, it replaces the path's own destination; destinationName is set in the
     * body after poi exists, and is empty when poi is null.
     */
    constructor (path: Path, aware: LocationAware? = null, context: Context) : this(
        "",
        path.directions.map { RouteStepItemViewModel(it, context) },
        Poi.fromLocationAware(aware ?: path.destination),
        path
    ) {
        destinationName = poi?.name ?: ""
    }
}
