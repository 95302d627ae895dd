package com.pritelor.analytics2.data.segment

import android.content.Context
import com.segment.analytics.Analytics

/**
 * Builds the Segment client for a write key; none without a key.
 */
open class SegmentBuilder(private val context: Context) {

    private var apiKey: String? = null

    fun apiKey(apiKey: String): SegmentBuilder = apply { this.apiKey = apiKey }

    open fun build(): Analytics? =
        apiKey?.takeIf { it.isNotBlank() }?.let { Analytics.Builder(context.applicationContext, it).build() }

    companion object {
        @JvmStatic
        fun with(context: Context) = SegmentBuilder(context)
    }
}
