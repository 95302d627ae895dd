/*
 * Rates how prominently a building appears on screen from two percentages, computing site and
 * strength lazily on first read.
 */
package com.brabevel.core.map.models

import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site

data class PTRDetection(
        val building: Building,
        val screenPercentage: Float,
        val boundsPercentage: Float
) {
    val site: Site by lazy { resolveSite() }

    val strength: PTRDetectionStrength by lazy { computeStrength() }

    private fun resolveSite(): Site {
        return building.site!!
    }

    /**
     * Screen 0.5 with bounds 0.8 is High; screen 0.1 with bounds 0.9 is Low; screen exactly 0.15
     * with bounds 0.9 is Medium.
     */
    private fun computeStrength() = when {
        screenPercentage > .7 || (boundsPercentage > .7 && screenPercentage > .15) -> PTRDetectionStrength.High
        ((screenPercentage < .15 || boundsPercentage < .15)) -> PTRDetectionStrength.Low
        else -> PTRDetectionStrength.Medium
    }

    override fun toString(): String {
        return "${building.displayableTitle} $screenPercentage $boundsPercentage $strength"
    }
}
