package com.brabevel.core.performance

/**
 * A finished measurement: when it began and ended (milliseconds).
 */
data class PerformanceMeasurementResult(val startTimeMillis: Long, val endTimeMillis: Long) {
    val durationMillis: Long
        get() = endTimeMillis - startTimeMillis
}
