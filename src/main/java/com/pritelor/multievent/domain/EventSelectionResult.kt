package com.pritelor.multievent.domain

/**
 * The outcome of choosing an event.
 */
enum class EventSelectionResult {
    Complete,
    ErrorInvalidEvent,
    ErrorPastEvent,
    ErrorUpcomingEvent,
    ErrorAppUpgradeRequired
}
