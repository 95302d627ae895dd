package com.selbero.azimov.services;

import com.pritelor.analytics2.domain.TrackEvent;

import java.util.Collections;
import java.util.Map;

/**
 * The attendee logged out of the event backend.
 */
public class EbLogoutTrackEvent implements TrackEvent {

    @Override
    public String getName() {
        return "logout";
    }

    @Override
    public Map<String, Object> getProperties() {
        return Collections.emptyMap();
    }
}
