/*
 * An analytics event named settings_allow_email whose only property is action, holding the
 * caller's string. The singleton map is immutable, so any put on it throws.
 */
package com.selbero.azimov.fragments.analytics.settings;

import com.pritelor.analytics2.domain.TrackEvent;

import java.util.Collections;
import java.util.Map;

public class SettingsAllowEmailTrackEvent implements TrackEvent {

    private final Map<String, Object> mProperties;

    public SettingsAllowEmailTrackEvent(String action) {
        mProperties = Collections.singletonMap("action", action);
    }

    @Override
    public String getName() {
        return "settings_allow_email";
    }

    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
