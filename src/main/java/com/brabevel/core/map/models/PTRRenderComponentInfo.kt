/*
 * A mutable data holder that pairs a calculated location, its screen point, camera rotation and
 * accuracy-circle radius with the device heading and heading accuracy.
 */
package com.brabevel.core.map.models

import android.graphics.PointF
import com.brabevel.core.positioning.model.CalculatedLocation

data class PTRRenderComponentInfo(
        // Pixel-referenced parametres of map
        var location: CalculatedLocation,
        var pointF: PointF,
        var cameraRotation: Float,
        var accuracyCircleRadius: Float,
        // Degree-referenced parametres of device
        var heading: Float,
        var headingAccuracy: Double
)
