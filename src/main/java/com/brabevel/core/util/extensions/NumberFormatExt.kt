package com.brabevel.core.util.extensions

import java.text.NumberFormat

/**
 * A review count as shown next to a rating: counts below a thousand in full, larger ones shortened
 * to thousands ("1.2K") or millions ("3.4M") with at most one decimal, in this format's locale.
 */
fun NumberFormat.formatReviewNumber(count: Long): String {
    val short = this.clone() as NumberFormat
    short.maximumFractionDigits = 1
    short.minimumFractionDigits = 0
    return when {
        count < 1_000L -> format(count)
        count < 1_000_000L -> short.format(count / 1_000.0) + "K"
        else -> short.format(count / 1_000_000.0) + "M"
    }
}
