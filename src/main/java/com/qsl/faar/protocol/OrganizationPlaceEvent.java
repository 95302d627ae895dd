/*
 * Plain data holder for one place event: the organization and place it concerns, its type string,
 * its time and the coordinates where it happened.
 */
package com.qsl.faar.protocol;

/**
 * A place event as the server knows it: type "AT" or "LEFT" at a place of an organization.
 */
public class OrganizationPlaceEvent {

    private Long organizationId;
    private Long placeId;
    /**
     * A plain string with no check, so any value is accepted; PlaceEventType's constant names are
     * AT and LEFT.
     */
    private String type;
    /**
     * Boxed, so null when unset, while latitude and longitude are primitives that read 0.0 until
     * set.
     */
    private Long time;
    private double latitude;
    private double longitude;

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public Long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
