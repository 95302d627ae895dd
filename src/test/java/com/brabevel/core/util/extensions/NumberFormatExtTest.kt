/*
 * formatReviewNumber keeps 950 whole and shortens thousands and millions to one decimal with K or
 * M. It truncates rather than rounds (1999 gives 1.9K) and uses the locale's decimal separator
 * (1,2K for Germany).
 */
package com.brabevel.core.util.extensions

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.NumberFormat
import java.util.Locale

class NumberFormatExtTest {

    @Test
    fun reviewCountsShortenFromAThousandAndNeverRoundUp() {
        val us = NumberFormat.getInstance(Locale.US)
        assertEquals("950", us.formatReviewNumber(950))
        assertEquals("1.2K", us.formatReviewNumber(1_250))
        assertEquals("1.9K", us.formatReviewNumber(1_999))
        assertEquals("3.4M", us.formatReviewNumber(3_400_000))
        assertEquals("1,2K", NumberFormat.getInstance(Locale.GERMANY).formatReviewNumber(1_250))
    }
}
