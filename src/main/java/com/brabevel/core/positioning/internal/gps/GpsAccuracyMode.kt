/*
 * Names the integer GPS accuracy levels, from UNKNOWN at 0 to SIGNIFICANT_ONLY at 7, and marks Int
 * values that use them.
 */
package com.brabevel.core.positioning.internal.gps

/**
 * With SOURCE retention, the annotation is dropped at compile time and only its constants remain.
 */
@Retention(AnnotationRetention.SOURCE)
internal annotation class GpsAccuracyMode {
    companion object {
        const val UNKNOWN = 0
        const val BEST_FOR_NAVIGATION = 1
        const val BEST = 2
        const val TEN_METERS = 3
        const val HUNDRED_METERS = 4
        const val KM = 5
        const val THREE_KM = 6
        const val SIGNIFICANT_ONLY = 7
    }
}
