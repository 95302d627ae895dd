/*
 * Parses fixed-width database timestamps into UTC ZonedDateTime values by checking separator
 * positions and adding up single digits instead of using a formatter. Cursor.getDate calls it and
 * turns its exceptions into null.
 */
package com.pritelor.registration.feature.util

import java.time.ZoneOffset
import java.time.ZonedDateTime

const val COLON: Char = ':'
const val DASH: Char = '-'
const val SPACE: Char = ' '

/**
 * Parse date from database, in the form `yyyy-MM-dd HH:mm:ss` as UTC.
 *
 * Will throw [IllegalArgumentException] on badly formatted input.
 */
inline fun CharSequence.unsafeEbDateParse(): ZonedDateTime {
    // Every field sits at a fixed offset, so a wrong length or a missing separator makes require
    // throw IllegalArgumentException before any digit is read.
    require(length == 19) { "Required string length of 19, found $length" }
    require(get(4) == DASH) { "Missing required '-' at index 4" }
    require(get(7) == DASH) { "Missing required '-' at index 7" }
    require(get(10) == SPACE) { "Missing required ' ' at index 10" }
    require(get(13) == COLON) { "Missing required ':' at index 13" }
    require(get(16) == COLON) { "Missing required ':' at index 16" }
    val year: Int = get(0).digit() * 1000 +
            get(1).digit() * 100 +
            get(2).digit() * 10 +
            get(3).digit()
    // Two digits combine as tens plus units: '0' and '7' at indices 5 and 6 give 0*10 + 7 = 7.
    val month: Int = get(5).digit() * 10 +
            get(6).digit()
    val day: Int = get(8).digit() * 10 +
            get(9).digit()
    val hour: Int = get(11).digit() * 10 +
            get(12).digit()
    val minute: Int = get(14).digit() * 10 +
            get(15).digit()
    val second: Int = get(17).digit() * 10 +
            get(18).digit()
    // Fields out of range, such as month 13 or hour 25, make ZonedDateTime.of throw
    // DateTimeException, which getDate also catches.
    return ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC)
}

inline fun Char.digit(): Int = Character.digit(this, 10)
