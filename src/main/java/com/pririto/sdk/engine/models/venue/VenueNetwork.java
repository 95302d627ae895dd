/*
 * Holds the full detail of one venue as returned by the single-venue endpoint, adding security
 * mode, network settings and geofence to the fields a list entry also has. Gson fills the fields
 * from JSON, and any key that is absent stays at null, 0 or false. Callers read the fields through
 * getters, and getVenueInternal narrows the object to a VenueInternal so that code written against
 * the Venue interface can use a detailed response.
 */
package com.pririto.sdk.engine.models.venue;

import java.util.Date;

public class VenueNetwork {
    protected String id;
    protected String partnerId;
    protected int listIndex;
    protected String eventTitle;
    protected String name;
    protected String description;
    protected boolean geofenceEnabled;
    protected DeploymentType deploymentType;
    protected String environment;
    protected boolean active;
    protected int recordTime;
    protected String partnerName;
    protected String passcode;
    /**
     * Gson maps the JSON security mode string through SecurityInfo's annotations, and an
     * unrecognized string leaves this field null.
     */
    protected SecurityInfo securityMode;
    protected NetworkInfo network;
    protected Geofence geofence;
    protected Date updatedAt;

    public DeploymentType getDeploymentType() {
        return deploymentType;
    }

    public String getDescription() {
        return description;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public String getId() {
        return id;
    }

    public int getListIndex() {
        return listIndex;
    }

    public String getName() {
        return name;
    }

    public NetworkInfo getNetwork() {
        return network;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getPasscode() {
        return passcode;
    }

    /**
     * Widens the stored int to long, so the value matches the JSON, but the return type differs
     * from VenueInternal.getRecordTime, which returns int.
     */
    public long getRecordTime() {
        return recordTime;
    }

    public SecurityInfo getSecurityMode() {
        return securityMode;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    // Allows for a Venue object to be generated from the subset of the expected Venue information returned from this call.
    public VenueInternal getVenueInternal() {
        // Copies field by field, which works because both classes share the package. securityMode,
        // network and geofence are dropped, and updatedAt ends up as the same Date object in both,
        // so mutating one venue's Date changes the other's.
        VenueInternal venue = new VenueInternal();
        venue.id = this.id;
        venue.partnerId = this.partnerId;
        venue.listIndex = this.listIndex;
        venue.eventTitle = this.eventTitle;
        venue.name = this.name;
        venue.description = this.description;
        venue.geofenceEnabled = this.geofenceEnabled;
        venue.deploymentType = this.deploymentType;
        venue.environment = this.environment;
        venue.active = this.active;
        venue.recordTime = this.recordTime;
        venue.partnerName = this.partnerName;
        venue.passcode = this.passcode;
        venue.updatedAt = this.updatedAt;
        return venue;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isGeofenceEnabled() {
        return geofenceEnabled;
    }

    @Override
    public String toString() {
        // Nests network and geofence through their own toString results, so the network part
        // prints as NetworkInfo{...} inside this string.
        return "VenueNetwork{" +
                "id='" + id + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", listIndex=" + listIndex +
                ", eventTitle='" + eventTitle + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", geofenceEnabled=" + geofenceEnabled +
                ", deploymentType=" + deploymentType +
                ", environment='" + environment + '\'' +
                ", active=" + active +
                ", recordTime=" + recordTime +
                ", partnerName='" + partnerName + '\'' +
                ", passcode='" + passcode + '\'' +
                ", securityMode=" + securityMode +
                ", network=" + network +
                ", geofence=" + geofence +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
