/*
 * Parses fixed-layout "yyyy-MM-dd HH:mm:ss" text into a UTC ZonedDateTime by hand, checking only
 * length and separator positions before reading digits.
 */
package com.pritelor.proxy.util

import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Character.digit gives -1 for a non-digit, so a bad character skews the field instead of throwing
 * here.
 */
inline fun Char.digit() = Character.digit(this, 10)

const val COLON = ':'
const val DASH = '-'
const val SPACE = ' '

inline fun CharSequence.unsafeEbDateParse(): ZonedDateTime {
	//format: "yyyy-MM-dd HH:mm:ss"
	require(length == 19) { "Required string length of 19, found $length" }
	require(this[4] == DASH) { "Missing required '-' at index 4" }
	require(this[7] == DASH) { "Missing required '-' at index 7" }
	require(this[10] == SPACE) { "Missing required ' ' at index 10" }
	require(this[13] == COLON) { "Missing required ':' at index 13" }
	require(this[16] == COLON) { "Missing required ':' at index 16" }

	// Each field is summed from its digit positions, e.g. '0','7' at indices 14 and 15 give minute
	// 10*0+7 = 7; ZonedDateTime.of throws DateTimeException for any out-of-range field.
	val year = 1000 * this[0].digit() +
		100 * this[1].digit() +
		10 * this[2].digit() +
		this[3].digit()
	val month = 10 * this[5].digit() + this[6].digit()
	val day = 10 * this[8].digit() + this[9].digit()
	val hour = 10 * this[11].digit() + this[12].digit()
	val minute = 10 * this[14].digit() + this[15].digit()
	val second = 10 * this[17].digit() + this[18].digit()

	// The text carries no zone, so it is taken as UTC with zero nanoseconds.
	val zoneId = ZoneOffset.UTC
	return ZonedDateTime.of(year, month, day, hour, minute, second, 0, zoneId)
}
