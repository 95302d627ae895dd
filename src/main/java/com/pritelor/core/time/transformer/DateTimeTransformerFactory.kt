package com.pritelor.core.time.transformer

import com.pritelor.config.CONFIG
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date

/**
 * Gives the [DateTimeTransformer] for event times: the database's (UTC) instants in the event's
 * time zone; a missing time (TBA) is taken as the epoch.
 */
open class DateTimeTransformerFactory {

    open fun getEventDateTimeTransformer(): DateTimeTransformer = object : DateTimeTransformer {
        override fun transform(timeStart: Date?, timeStop: Date?): Pair<ZonedDateTime, ZonedDateTime> {
            val zone = ZoneId.of(CONFIG.defaultTimezone() ?: "UTC")
            return Pair(parse(timeStart, zone), parse(timeStop, zone))
        }
    }

    private fun parse(value: Date?, zone: ZoneId): ZonedDateTime =
        (value?.toInstant() ?: Instant.EPOCH).atZone(zone)
}
