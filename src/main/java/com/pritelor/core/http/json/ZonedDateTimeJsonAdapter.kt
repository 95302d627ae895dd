/*
 * Reads and writes with the ISO offset format, so a value keeps only its offset and no zone id is
 * written. Text without an offset, or with a bracketed zone id after it, fails to parse.
 */
package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Date-times with their offset ("2024-05-01T09:00:00+02:00").
 */
class ZonedDateTimeJsonAdapter {
    @FromJson
    fun fromJson(value: String): ZonedDateTime = ZonedDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME)

    @ToJson
    fun toJson(value: ZonedDateTime): String = value.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
