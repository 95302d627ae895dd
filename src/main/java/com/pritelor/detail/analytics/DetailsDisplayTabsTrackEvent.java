package com.pritelor.detail.analytics;

import com.pritelor.analytics2.domain.TrackEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user picked a tab of a details screen: the event name, the tab's name and the object type.
 */
public class DetailsDisplayTabsTrackEvent implements TrackEvent {

    private final String mName;
    private final Map<String, Object> mProperties = new LinkedHashMap<>();

    public DetailsDisplayTabsTrackEvent(String name, String tabName, String type) {
        mName = name;
        mProperties.put("tab_name", tabName);
        mProperties.put("type", type);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Map<String, Object> getProperties() {
        return mProperties;
    }
}
