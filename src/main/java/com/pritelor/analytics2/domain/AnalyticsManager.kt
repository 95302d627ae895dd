package com.pritelor.analytics2.domain

import com.pritelor.analytics2.data.AnalyticsService

/**
 * Acts on all analytics back ends at once.
 */
open class AnalyticsManager(private val services: () -> List<AnalyticsService>) {

    /** Forgets the user and their traits in every back end (on logout). */
    open fun reset() {
        services().forEach { it.reset() }
    }
}
