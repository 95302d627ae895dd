package com.pritelor.analytics2.domain

import com.pritelor.analytics2.data.AnalyticsService
import com.pritelor.analytics2.data.Event

/**
 * Sends track events to the analytics back ends while analytics is enabled.
 */
open class AnalyticsTrackUseCase(
    private val services: () -> List<AnalyticsService>,
    private val isEnabled: () -> Boolean,
) {

    /**
     * Sends [event], after [transform] (callers pass the identity when they have nothing to add).
     */
    @JvmOverloads
    open fun track(event: TrackEvent, transform: (TrackEvent) -> TrackEvent = { it }) {
        if (!isEnabled()) return
        val transformed = transform(event)
        val analyticsEvent = Event(transformed.name, transformed.properties)
        services().forEach { it.track(analyticsEvent) }
    }
}
