package com.pritelor.core.io

/**
 * How far a piece of work has got: [current] of [total] units; a total of 0 or less means the
 * amount is not known.
 */
data class Progress(
    val current: Long,
    val total: Long
) {
    fun isIndeterminate(): Boolean = total <= 0

    /** Whole percent done, 0 when the amount is not known. */
    fun percent(): Int = if (isIndeterminate()) 0 else ((current * 100) / total).toInt().coerceIn(0, 100)
}

/**
 * Progress of work whose amount is not known.
 */
@JvmField
val IndeterminateProgress = Progress(0, -1)
