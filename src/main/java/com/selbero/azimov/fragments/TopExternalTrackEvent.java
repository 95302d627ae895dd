/*
 * Describes opening an external top link as an analytics event named top_external_opened, carrying
 * the Nav's path, title and serial.
 */
package com.selbero.azimov.fragments;

import com.pritelor.analytics2.domain.TrackEvent;
import com.selbero.azimov.pojo.Nav;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user opened a top navigation link that leaves the app (opened externally).
 */
public class TopExternalTrackEvent implements TrackEvent {

    private final Map<String, Object> mProperties = new LinkedHashMap<>();

    /**
     * The Nav is read without a null check; its null fields are stored as null values.
     */
    public TopExternalTrackEvent(Nav nav) {
        mProperties.put("path", nav.getPath());
        mProperties.put("title", nav.getTitle());
        mProperties.put("serial", nav.getSerial());
    }

    @Override
    public String getName() {
        return "top_external_opened";
    }

    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
