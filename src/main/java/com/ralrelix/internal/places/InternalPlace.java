/*
 * Describes a place: its identifiers, attributes, beacons, and geofence circle and polygon. The
 * same class also serves as a visit record. startVisit copies the place's definition into a new
 * object stamped with the entry time and a fresh random visit id, and setExitTimeMillis later
 * records the exit. Only the exit time has a setter; every other field is written by startVisit or
 * from outside the methods shown.
 */
package com.ralrelix.internal.places;

import com.ralrelix.proximity.impl.TransmitterInternal;
import com.qsl.faar.protocol.GeoFenceCircle;
import com.qsl.faar.protocol.GeoFencePolygon;

import java.util.List;
import java.util.UUID;

/**
 * A place as downloaded from the server, with its beacons; a visit's copy also carries entry/exit times and id.
 */
public class InternalPlace {

    private Long id;
    private Long organizationId;
    private String uuid;
    private String name;
    private List<InternalAttribute> attributes;
    private List<TransmitterInternal> beacons;
    private Integer exitIntervalSeconds;
    private Long entryTimeMillis;
    private Long exitTimeMillis;
    private String visitID;
    private GeoFenceCircle geoFenceCircle;
    private GeoFencePolygon geoFencePolygon;

    public Long getOrganizationId() {
        return organizationId;
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public List<InternalAttribute> getAttributes() {
        return attributes;
    }

    public GeoFenceCircle getGeoFenceCircle() {
        return geoFenceCircle;
    }

    public GeoFencePolygon getGeoFencePolygon() {
        return geoFencePolygon;
    }

    public List<TransmitterInternal> getBeacons() {
        return beacons;
    }

    /**
     * Compares case-insensitively, so a beacon "abc" matches "ABC". A null beacons list, a beacon
     * with a null identifier, or a null argument never matches.
     */
    public boolean hasBeacon(String identifier) {
        if (beacons != null) {
            for (TransmitterInternal beacon : beacons) {
                if (beacon.getIdentifier() != null && beacon.getIdentifier().equalsIgnoreCase(identifier)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Seconds without a sighting after which a visit ends; 60 unless the place says otherwise.
     */
    public int getExitIntervalSeconds() {
        return exitIntervalSeconds != null ? exitIntervalSeconds : 60;
    }

    public Long getEntryTimeMillis() {
        return entryTimeMillis;
    }

    public Long getExitTimeMillis() {
        return exitTimeMillis;
    }

    public void setExitTimeMillis(Long exitTimeMillis) {
        this.exitTimeMillis = exitTimeMillis;
    }

    public String getVisitID() {
        return visitID;
    }

    /**
     * A copy of this place for a new visit starting at entryTime.
     */
    public InternalPlace startVisit(long entryTime) {
        InternalPlace visit = new InternalPlace();
        visit.id = id;
        visit.organizationId = organizationId;
        visit.uuid = uuid;
        visit.name = name;
        // The attribute and beacon lists and the geofence objects are shared with the source
        // place, not copied. A change to one of them shows up in both objects.
        visit.attributes = attributes;
        visit.beacons = beacons;
        visit.geoFenceCircle = geoFenceCircle;
        visit.geoFencePolygon = geoFencePolygon;
        // The boxed value is copied, so a null stays null and the visit also falls back to 60
        // seconds.
        visit.exitIntervalSeconds = exitIntervalSeconds;
        visit.entryTimeMillis = entryTime;
        // Each call draws a new random UUID, so two visits to the same place get different ids.
        // The exit time on the new object starts null.
        visit.visitID = UUID.randomUUID().toString();
        return visit;
    }
}
