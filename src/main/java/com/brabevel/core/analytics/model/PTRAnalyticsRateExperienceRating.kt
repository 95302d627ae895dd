/*
 * Defines a source-only int annotation that limits rating values to UNKNOWN (0), BAD (-1) or GOOD
 * (1).
 */
package com.brabevel.core.analytics.model

import androidx.annotation.IntDef

@IntDef(PTRAnalyticsRateExperienceRating.UNKNOWN, PTRAnalyticsRateExperienceRating.BAD, PTRAnalyticsRateExperienceRating.GOOD)
@Retention(AnnotationRetention.SOURCE)
annotation class PTRAnalyticsRateExperienceRating {
    companion object {
        const val UNKNOWN = 0
        const val BAD = -1
        const val GOOD = 1
    }
}
