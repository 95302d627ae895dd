package com.brabevel.core.management.models

/**
 * Source-retained annotation over Int constants; values outside 0 to 3 are not rejected anywhere
 * here.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PointrAppState {
    companion object {
        // The special mode that the Pointr application state could not be identified.
        const val UNKNOWN = 0

        // The Pointr application is launching.
        const val LAUNCHING = 1

        // The Pointr application is in active state with showing its views and fragments.
        const val FOREGROUND = 2

        // The Pointr application is running in the background without any visible view
        const val BACKGROUND = 3
    }
}
