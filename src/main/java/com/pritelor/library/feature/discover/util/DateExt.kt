package com.pritelor.library.feature.discover.util

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** The time as stored in the Discover tables (ISO zoned text, as ZonedDateTime.parse reads it); null stays null. */
fun ZonedDateTime?.transformDate(): String? = this?.format(DateTimeFormatter.ISO_ZONED_DATE_TIME)
