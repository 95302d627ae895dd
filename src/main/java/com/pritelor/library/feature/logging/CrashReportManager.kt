package com.pritelor.library.feature.logging

/**
 * Hands crash attributes to every registered [CrashReporter].
 */
interface CrashReportManager {
    fun register(reporter: CrashReporter)

    fun setAttribute(key: String, value: String)
}
