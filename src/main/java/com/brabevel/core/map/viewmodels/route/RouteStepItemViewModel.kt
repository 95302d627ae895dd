/*
 * Holds the icon, message and distance text for one route step, built directly from a pathfinding
 * direction.
 */
package com.brabevel.core.map.viewmodels.route

import android.content.Context
import com.brabevel.core.pathfinding.model.GraphNodeConverter
import com.brabevel.core.pathfinding.model.PathDirection
import com.brabevel.core.util.PathDirectionViewHelper
import com.brabevel.core.util.Utils

data class RouteStepItemViewModel(
    val iconRes: Int,
    val message: String,
    val distancePair: Pair<String, Boolean>
) {
    /**
     * The icon is chosen from the direction type plus the converted node type code, and Utils
     * builds the distance pair from the direction and context.
     */
    constructor(pathDirection: PathDirection, context: Context) : this(
        PathDirectionViewHelper.calculateImageResForPathDirection(pathDirection.directionType,GraphNodeConverter.convertNodeToUsableType(pathDirection.nodeTypeCode), false),
        pathDirection.message,
        Utils.convertDistanceByLocale(pathDirection, context)
    )
}
