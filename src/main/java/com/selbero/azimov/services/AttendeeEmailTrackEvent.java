package com.selbero.azimov.services;

import com.pritelor.analytics2.domain.TrackEvent;

import java.util.Collections;
import java.util.Map;

/**
 * An attendee sent an email to another attendee from the attendee's details screen.
 */
public class AttendeeEmailTrackEvent implements TrackEvent {

    private final Map<String, Object> mProperties;

    public AttendeeEmailTrackEvent(String senderOriginalId) {
        mProperties = Collections.singletonMap("sender_id", senderOriginalId);
    }

    @Override
    public String getName() {
        return "attendee_email_sent";
    }

    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
