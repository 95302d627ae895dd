/*
 * An analytics event named privacy_setting_changed, carrying two boolean properties.
 */
package com.selbero.azimov.fragments;

import com.pritelor.analytics2.domain.TrackEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user changed an analytics privacy setting.
 */
public class PrivacySettingTrackEvent implements TrackEvent {

    /**
     * LinkedHashMap keeps the properties in the order they were put; getProperties returns this
     * same map.
     */
    private final Map<String, Object> mProperties = new LinkedHashMap<>();

    public PrivacySettingTrackEvent(boolean analyticsEnabled, boolean checked) {
        mProperties.put("analytics_enabled", analyticsEnabled);
        mProperties.put("checked", checked);
    }

    @Override
    public String getName() {
        return "privacy_setting_changed";
    }

    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
