/*
 * Mutable record of one arrival at or departure from a place. It holds the fence that fired, as a
 * geofence or beacon id, the place's identifiers, a position, and optionally the full place
 * object. Times and the place id are boxed Longs, so null means unset. Latitude and longitude are
 * plain doubles and read 0.0 when never set.
 */
package com.ralrelix.internal.location.services;

import com.ralrelix.internal.places.InternalPlace;

/**
 * An arrival at or departure from a place.
 */
public class InternalPlaceEvent {

    public enum InternalPlaceEventType {
        ARRIVE_EVENT,
        DEPART_EVENT
    }

    public enum InternalPlaceEventFenceType {
        GEOFENCE,
        BEACON
    }

    private Long arrivalTimeMillis;
    private Long departureTimeMillis;
    private InternalPlaceEventType eventType;
    private InternalPlaceEventFenceType fenceType;
    /**
     * Identifier of the fence that fired; which kind of id it is depends on fenceType.
     */
    private String fenceId;
    private String placeUuid;
    private Long placeId;
    /**
     * Primitive doubles, so an event with no position set reads 0.0, 0.0.
     */
    private double latitude;
    private double longitude;
    /**
     * The full place sits beside the separate placeUuid and placeId fields. Each setter writes
     * only its own field, so the class does not keep them matching.
     */
    private InternalPlace internalPlace;

    public Long getArrivalTimeMillis() {
        return arrivalTimeMillis;
    }

    public void setArrivalTimeMillis(Long arrivalTimeMillis) {
        this.arrivalTimeMillis = arrivalTimeMillis;
    }

    public Long getDepartureTimeMillis() {
        return departureTimeMillis;
    }

    public void setDepartureTimeMillis(Long departureTimeMillis) {
        this.departureTimeMillis = departureTimeMillis;
    }

    public InternalPlaceEventType getEventType() {
        return eventType;
    }

    /**
     * Gives the constant's name, for example "ARRIVE_EVENT", or null when no type is set.
     */
    public String getEventTypeAsString() {
        return eventType == null ? null : eventType.name();
    }

    public void setEventType(InternalPlaceEventType eventType) {
        this.eventType = eventType;
    }

    public InternalPlaceEventFenceType getFenceType() {
        return fenceType;
    }

    public void setFenceType(InternalPlaceEventFenceType fenceType) {
        this.fenceType = fenceType;
    }

    public String getFenceId() {
        return fenceId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public String getPlaceUuid() {
        return placeUuid;
    }

    public void setPlaceUuid(String placeUuid) {
        this.placeUuid = placeUuid;
    }

    public Long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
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

    public InternalPlace getInternalPlace() {
        return internalPlace;
    }

    public void setInternalPlace(InternalPlace internalPlace) {
        this.internalPlace = internalPlace;
    }
}
