package com.brabevel.core.util.extensions

import java.math.RoundingMode
import java.text.NumberFormat

/**
 * A review count in this format's locale, shortened from a thousand on: 950 -> "950",
 * 1,250 -> "1.2K", 3,400,000 -> "3.4M" (one decimal at most, rounded down so it never overstates).
 */
internal fun NumberFormat.formatReviewNumber(count: Long): String {
    val (value, suffix) = when {
        count >= 1_000_000_000L -> count / 1_000_000_000.0 to "B"
        count >= 1_000_000L -> count / 1_000_000.0 to "M"
        count >= 1_000L -> count / 1_000.0 to "K"
        else -> return format(count)
    }
    val shortFormat = (clone() as NumberFormat).apply {
        maximumFractionDigits = 1
        roundingMode = RoundingMode.DOWN
    }
    return shortFormat.format(value) + suffix
}
