/*
 * Mutable holder for one place event's type, time, place and fence ids, organization, device and
 * coordinates.
 */
package com.ralrelix.sdk.placeevent;

public final class PlaceEvent {
    public int eventType;
    public Long time;
    public String placeId;
    public Long organizationId;
    public String deviceId;
    public double longitude;
    public double latitude;
    public String placeUuid;
    public String fenceUuid;
}
