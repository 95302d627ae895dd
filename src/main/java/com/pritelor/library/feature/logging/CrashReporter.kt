package com.pritelor.library.feature.logging

/**
 * A crash reporting back end.
 */
interface CrashReporter {
    fun setAttribute(key: String, value: String)
}
