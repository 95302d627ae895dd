package com.ralrelix.sdk.placeevents;

/**
 * A geofence place event as its listeners get it; type 1 is AT (entry), 2 is LEFT (exit).
 */
public final class EventRecord {
    public Long placeId;
    public Long time;
    public int type;
    public String placeUuid;
    public double latitude;
    public double longitude;
    public String fenceUuid;
}
