/*
 * An analytics event named attendee_presence_changed, with one property, presence, fixed at
 * construction. The property map comes from Collections.singletonMap, so callers of getProperties
 * cannot change it.
 */
package com.selbero.azimov.fragments;

import com.pritelor.analytics2.domain.TrackEvent;

import java.util.Collections;
import java.util.Map;

/**
 * The user said how they attend the event (inPerson / atHome).
 */
public class AttendeePresenceTrackEvent implements TrackEvent {

    private final Map<String, Object> mProperties;

    public AttendeePresenceTrackEvent(String presence) {
        mProperties = Collections.singletonMap("presence", presence);
    }

    @Override
    public String getName() {
        return "attendee_presence_changed";
    }

    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
