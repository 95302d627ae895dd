/*
 * Plain data holder for a circular fence: an identifier, a center Location and a radius, each
 * settable and readable with no checks.
 */
package com.qsl.faar.protocol;

/**
 * A circular fence: center and radius in meters.
 */
public class GeoFenceCircle {

    private String uuid;
    private Location location;
    /**
     * Boxed Integer, so it reads null when unset rather than zero.
     */
    private Integer radius;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }
}
