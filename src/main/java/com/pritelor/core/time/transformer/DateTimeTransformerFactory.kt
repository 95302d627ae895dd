package com.pritelor.core.time.transformer

import com.pritelor.config.CONFIG
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Gives the [DateTimeTransformer] for event times: the database's UTC "yyyy-MM-dd HH:mm:ss" values
 * in the event's time zone.
 */
open class DateTimeTransformerFactory {

    open fun getEventDateTimeTransformer(): DateTimeTransformer = object : DateTimeTransformer {
        override fun transform(timeStart: String?, timeStop: String?): Pair<ZonedDateTime, ZonedDateTime> {
            val zone = ZoneId.of(CONFIG.defaultTimezone() ?: "UTC")
            return Pair(parse(timeStart, zone), parse(timeStop, zone))
        }
    }

    private fun parse(value: String?, zone: ZoneId): ZonedDateTime =
        LocalDateTime.parse(value?.take(19), DB_FORMAT).atZone(ZoneOffset.UTC).withZoneSameInstant(zone)

    companion object {
        private val DB_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    }
}
