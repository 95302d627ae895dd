package com.pritelor.core.time.formatter

/**
 * Gives the [EBDateTimeFormatter] of the current settings.
 */
interface EBDateTimeFormatterFactory {
    fun getDateTimeFormatter(): EBDateTimeFormatter
}
