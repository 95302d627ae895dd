/*
 * Creates a new DefaultEBDateTimeFormatter on each call, using the application context and the
 * configured default zone, or "UTC" when none is set.
 */
package com.pritelor.core.time.formatter

import com.pritelor.config.CONFIG
import com.selbero.azimov.Controller
import com.selbero.azimov.services.Sync

/**
 * Default implementation of [EBDateTimeFormatterFactory]
 */
open class DefaultEBDateTimeFormatterFactory : EBDateTimeFormatterFactory {

    override fun getDateTimeFormatter(): EBDateTimeFormatter {
        return DefaultEBDateTimeFormatter(
            Controller.getContext(),
            CONFIG.defaultTimezone() ?: "UTC",
            CONFIG.enableHybridTimeZoneSetting() && (Sync.get("pref_hybrid_at_home", false) as Boolean)
        )
    }
}
