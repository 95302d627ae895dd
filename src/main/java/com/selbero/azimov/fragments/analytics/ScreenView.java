/*
 * Base class for screen events, all reported under the name screen_viewed. The subclass passes its
 * kind, stored first as screen. The Nav's path, title and serial follow when a Nav is given, then
 * any extra pairs added through put. A LinkedHashMap keeps that order.
 */
package com.selbero.azimov.fragments.analytics;

import com.pritelor.analytics2.domain.TrackEvent;
import com.selbero.azimov.pojo.Nav;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A screen the user opened, as the analytics receive it: its kind, path and title.
 */
public abstract class ScreenView implements TrackEvent {

    private final Map<String, Object> mProperties = new LinkedHashMap<>();

    protected ScreenView(String kind, Nav nav) {
        mProperties.put("screen", kind);
        if (nav != null) {
            mProperties.put("path", nav.getPath());
            mProperties.put("title", nav.getTitle());
            mProperties.put("serial", nav.getSerial());
        }
    }

    protected void put(String key, Object value) {
        mProperties.put(key, value);
    }

    @Override
    public String getName() {
        return "screen_viewed";
    }

    @Override
    public Map<String, Object> getProperties() {
        // Returns the live map, so values added later through put appear in it.
        return mProperties;
    }
}
