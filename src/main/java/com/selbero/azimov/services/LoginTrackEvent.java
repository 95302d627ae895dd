package com.selbero.azimov.services;

import com.pritelor.analytics2.domain.TrackEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attendee logged in for the first time on this device; authMode is "eventbase" or, with an
 * outside provider's account, "custom".
 */
public class LoginTrackEvent implements TrackEvent {

    private final Map<String, Object> mProperties = new LinkedHashMap<>();

    public LoginTrackEvent(String authMode) {
        mProperties.put("auth_mode", authMode);
    }

    @Override
    public String getName() {
        return "login";
    }

    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
