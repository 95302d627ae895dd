package com.pritelor.library.feature.discover.domain.model.attendeejourney

/**
 * Where the attendee stands with one activity of the journey checklist.
 */
enum class ActivityStatus {
    INCOMPLETE,
    COMPLETED,
    SKIPPED,
    UNKNOWN,
}
