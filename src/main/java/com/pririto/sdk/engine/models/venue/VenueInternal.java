/*
 * Implements the public Venue view of one venue, either as an entry parsed from the venue list
 * endpoint or as a copy built by VenueNetwork.getVenueInternal. Gson fills the package-private
 * fields from JSON, and VenueNetwork writes them directly because it shares the package. Neither
 * path runs a checking constructor, so any field missing from the JSON stays at its default of
 * null, 0 or false.
 */
package com.pririto.sdk.engine.models.venue;

import com.pririto.sdk.api.models.Venue;

import java.util.Date;

public class VenueInternal implements Venue {
    String id;
    int listIndex;
    String partnerId;
    String eventTitle;
    String name;
    String description;
    boolean geofenceEnabled;
    DeploymentType deploymentType;
    String environment;
    boolean active;
    int recordTime;
    String partnerName;
    String passcode;
    Date updatedAt;

    public DeploymentType getDeploymentType() {
        return deploymentType;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getEnvironment() {
        return environment;
    }

    @Override
    public String getEventTitle() {
        return eventTitle;
    }

    @Override
    public String getId() {
        return id;
    }

    public int getListIndex() {
        return listIndex;
    }

    @Override
    public String getName() {
        return name;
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

    @Override
    public int getRecordTime() {
        return recordTime;
    }

    @Override
    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public boolean isGeofenceEnabled() {
        return geofenceEnabled;
    }

    @Override
    public String toString() {
        // Prints one field per tab-indented line through the getters, and leaves out partnerId and
        // eventTitle.
        return "VenueInternal{" +
                "\n\tid=" + getId() +
                "\n\tlistIndex=" + getListIndex() +
                "\n\tname=" + getName() +
                "\n\tdescription=" + getDescription() +
                "\n\tgeofenceEnabled=" + isGeofenceEnabled() +
                "\n\tdeploymentType=" + getDeploymentType() +
                "\n\tenvironment=" + getEnvironment() +
                "\n\tactive=" + isActive() +
                "\n\trecordTime=" + getRecordTime() +
                "\n\tpartnerName=" + getPartnerName() +
                "\n\tpasscode=" + getPasscode() +
                "\n\tupdatedAt=" + getUpdatedAt() +
                "\n}";
    }
}
