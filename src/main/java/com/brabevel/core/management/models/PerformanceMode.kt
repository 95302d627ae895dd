package com.brabevel.core.management.models

@Retention(AnnotationRetention.SOURCE)
annotation class PerformanceMode {
    /**
     * Source-retained annotation over plain Int constants; nothing checks at runtime that a value
     * is one of these three.
     */
    companion object {
        // The special mode that device is currently does not have a special performance preference defined or the defined mode could not be identified.
        const val UNKNOWN = 0

        // The general preferred mode that Pointr application is running at most active and precise mode
        const val HIGH_PERFORMANCE = 1

        // The mode that the positioning and navigation engine will be running on battery safe and lowered precision mode
        const val BATTERY_SAVING = 2
    }
}
