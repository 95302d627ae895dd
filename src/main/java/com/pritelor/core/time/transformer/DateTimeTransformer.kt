package com.pritelor.core.time.transformer

import java.time.ZonedDateTime

/**
 * Turns a session's start and end, as the schedule database stores them, into zoned date-times.
 */
interface DateTimeTransformer {
    fun transform(timeStart: String?, timeStop: String?): Pair<ZonedDateTime, ZonedDateTime>
}
