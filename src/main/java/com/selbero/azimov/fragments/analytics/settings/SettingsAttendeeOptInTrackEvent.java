/*
 * An analytics event named settings_attendee_opt_in whose only property is result, holding the
 * caller's string. The singleton map is immutable, so any put on it throws.
 */
package com.selbero.azimov.fragments.analytics.settings;

import com.pritelor.analytics2.domain.TrackEvent;

import java.util.Collections;
import java.util.Map;

public class SettingsAttendeeOptInTrackEvent implements TrackEvent {

    private final Map<String, Object> mProperties;

    public SettingsAttendeeOptInTrackEvent(String result) {
        mProperties = Collections.singletonMap("result", result);
    }

    @Override
    public String getName() {
        return "settings_attendee_opt_in";
    }

    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
