/*
 * Plain holder of one analytics event: its type, user, timestamp, time zone offset, coordinates as
 * strings and a map of string attributes.
 */
package com.qsl.faar.protocol.analytics;

import java.util.Map;

/**
 * One analytics event as written to the event log and uploaded.
 */
public class ClientEvent {

    /**
     * Only settable, like userId and timeZoneOffset, since none of them has a getter.
     */
    private String type;
    private String userId;
    private String timestamp;
    private int timeZoneOffset;
    private String latitude;
    private String longitude;
    /**
     * Holds the very map the setter received, and getAttributes returns that same reference, so
     * changes through either side are shared.
     */
    private Map<String, String> attributes;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out the time zone offset and coordinates, so the text shows only type, user,
        // timestamp and attributes.
        return "ClientEvent{type=" + type + ", userId=" + userId + ", timestamp=" + timestamp + ", attributes=" + attributes + "}";
    }
}
