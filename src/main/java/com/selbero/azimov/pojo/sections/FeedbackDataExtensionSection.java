package com.selbero.azimov.pojo.sections;

import com.selbero.azimov.model.Event;

import java.util.Date;

/**
 * The feedback section of a session's details.
 */
public final class FeedbackDataExtensionSection {

    private FeedbackDataExtensionSection() {
    }

    /** Feedback on a session is asked for once the session has begun. */
    public static boolean isFeedbackVisible(Event event) {
        final Date start = event.timeStart();
        return start == null || !new Date().before(start);
    }
}
