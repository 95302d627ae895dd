/*
 * Parses a fixed 19-character timestamp shaped like yyyy-MM-dd HH:mm:ss into a UTC ZonedDateTime
 * by reading digits at fixed positions, with no formatter involved.
 */
package com.pritelor.pointr.data.extensions

import java.time.ZoneOffset
import java.time.ZonedDateTime

const val DASH = '-'
const val SPACE = ' '
const val COLON = ':'
internal fun CharSequence.unsafeEbDateParse(): ZonedDateTime {
    // Only the length and the separators are checked. A non-digit at a digit position makes
    // Character.digit return -1, and if the resulting field is out of range, ZonedDateTime.of
    // throws.
    require(length == 19) { "Required string length of 19, found $length" }
    require(this[4] == DASH) { "Missing required '-' at index 4" }
    require(this[7] == DASH) { "Missing required '-' at index 7" }
    require(this[10] == SPACE) { "Missing required ' ' at index 10" }
    require(this[13] == COLON) { "Missing required ':' at index 13" }
    require(this[16] == COLON) { "Missing required ':' at index 16" }
    return ZonedDateTime.of(
        1000 * this[0].digit()
                + 100 * this[1].digit()
                + 10 * this[2].digit()
                + this[3].digit(),
        10 * this[5].digit() + this[6].digit(),
        10 * this[8].digit() + this[9].digit(),
        10 * this[11].digit() + this[12].digit(),
        10 * this[14].digit() + this[15].digit(),
        10 * this[17].digit() + this[18].digit(),
        0,
        ZoneOffset.UTC
    )
}

internal fun Char.digit() = Character.digit(this, 10)
