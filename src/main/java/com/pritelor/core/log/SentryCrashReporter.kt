/*
 * Forwards each crash attribute to Sentry as a tag with the same key and value, so later events
 * carry it.
 */
package com.pritelor.core.log

import android.content.Context
import com.pritelor.library.feature.logging.CrashReporter
import io.sentry.Sentry

/**
 * Crash attributes as Sentry tags.
 */
class SentryCrashReporter(private val context: Context) : CrashReporter {
    override fun setAttribute(key: String, value: String) {
        Sentry.setTag(key, value)
    }
}
