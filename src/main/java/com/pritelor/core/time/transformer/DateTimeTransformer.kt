package com.pritelor.core.time.transformer

import java.time.ZonedDateTime
import java.util.Date

/**
 * Turns a session's start and end, as read from the schedule database, into zoned date-times.
 */
interface DateTimeTransformer {
    fun transform(timeStart: Date?, timeStop: Date?): Pair<ZonedDateTime, ZonedDateTime>
}
