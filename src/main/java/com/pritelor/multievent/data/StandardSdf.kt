package com.pritelor.multievent.data

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * One "yyyy-MM-dd HH:mm:ss" UTC format per thread (SimpleDateFormat is not thread-safe).
 */
class StandardSdf : ThreadLocal<SimpleDateFormat>() {
    override fun initialValue(): SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
}
