/*
 * An analytics event named settings_device_settings_opened with no properties. The empty map is
 * immutable, so any put on it throws.
 */
package com.selbero.azimov.fragments.analytics.settings;

import com.pritelor.analytics2.domain.TrackEvent;

import java.util.Collections;
import java.util.Map;

public class SettingsDeviceSettingsTrackEvent implements TrackEvent {

    private final Map<String, Object> mProperties;

    public SettingsDeviceSettingsTrackEvent() {
        mProperties = Collections.emptyMap();
    }

    @Override
    public String getName() {
        return "settings_device_settings_opened";
    }

    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
