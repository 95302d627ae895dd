/*
 * Holds the data describing a pickup place: identifier, name, address, string attributes, an entry
 * delay, an organization id, a geofence circle and polygon, and beacon settings and beacons. It
 * has no behaviour beyond getters and setters. equals and hashCode cover every field, so two
 * places match only when all of those fields match.
 */
package com.ralrelix.internal.orders;

import com.ralrelix.android.Beacon;
import com.ralrelix.proguard.Keep;
import com.ralrelix.protocol.ibeacon.BeaconSettings;
import com.qsl.faar.protocol.GeoFenceCircle;
import com.qsl.faar.protocol.GeoFencePolygon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickupPlace implements Keep
{
    private String identifier;
    private String name;
    private String address;
    /**
     * Starts empty, but setAttributes stores whatever reference it is given, including null.
     * equals and hashCode allow for that.
     */
    private Map<String, String> attributes = new HashMap<>();
    private int entryDelayInSeconds;
    private int organizationId;
    private GeoFenceCircle geoFenceCircle;
    private GeoFencePolygon geoFencePolygon;
    private BeaconSettings beaconSettings;
    private List<Beacon> beacons;

    public PickupPlace()
    {
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final PickupPlace that = (PickupPlace)o;

        // The int fields are checked first. Each reference field is then compared null-safely:
        // both null counts as equal, and exactly one null counts as different.
        if (this.entryDelayInSeconds != that.entryDelayInSeconds)
        {
            return false;
        }
        if (this.organizationId != that.organizationId)
        {
            return false;
        }
        if (this.name != null ? !this.name.equals(that.name) : that.name != null)
        {
            return false;
        }
        if (this.identifier != null ? !this.identifier.equals(that.identifier) : that.identifier != null)
        {
            return false;
        }
        if (this.attributes != null ? !this.attributes.equals(that.attributes) : that.attributes != null)
        {
            return false;
        }
        if (this.geoFenceCircle != null ? !this.geoFenceCircle.equals(that.geoFenceCircle) : that.geoFenceCircle != null)
        {
            return false;
        }
        if (this.geoFencePolygon != null ? !this.geoFencePolygon.equals(that.geoFencePolygon) : that.geoFencePolygon != null)
        {
            return false;
        }
        if (this.beaconSettings != null ? !this.beaconSettings.equals(that.beaconSettings) : that.beaconSettings != null)
        {
            return false;
        }
        if (this.beacons != null ? !this.beacons.equals(that.beacons) : that.beacons != null)
        {
            return false;
        }
        return this.address != null ? this.address.equals(that.address) : that.address == null;
    }

    public String getAddress()
    {
        return this.address;
    }

    /**
     * Declared as Object even though it holds the Map<String, String>, so callers must cast it to
     * use it as a map.
     */
    public Object getAttributes()
    {
        return this.attributes;
    }

    public BeaconSettings getBeaconSettings()
    {
        return this.beaconSettings;
    }

    public List<Beacon> getBeacons()
    {
        return this.beacons;
    }

    public int getEntryDelayInSeconds()
    {
        return this.entryDelayInSeconds;
    }

    public GeoFenceCircle getGeoFenceCircle()
    {
        return this.geoFenceCircle;
    }

    public GeoFencePolygon getGeoFencePolygon()
    {
        return this.geoFencePolygon;
    }

    public String getIdentifier()
    {
        return this.identifier;
    }

    public String getName()
    {
        return this.name;
    }

    public int getOrganizationId()
    {
        return this.organizationId;
    }

    /**
     * Uses the same fields as equals, so equal places always hash alike. With every reference null
     * and both ints 0, each step stays 0 and the result is 0.
     */
    @Override
    public int hashCode()
    {
        int result = this.name != null ? this.name.hashCode() : 0;
        result = 31 * result + (this.identifier != null ? this.identifier.hashCode() : 0);
        result = 31 * result + (this.attributes != null ? this.attributes.hashCode() : 0);
        result = 31 * result + (this.geoFenceCircle != null ? this.geoFenceCircle.hashCode() : 0);
        result = 31 * result + (this.geoFencePolygon != null ? this.geoFencePolygon.hashCode() : 0);
        result = 31 * result + (this.beaconSettings != null ? this.beaconSettings.hashCode() : 0);
        result = 31 * result + (this.beacons != null ? this.beacons.hashCode() : 0);
        result = 31 * result + this.entryDelayInSeconds;
        result = 31 * result + this.organizationId;
        result = 31 * result + (this.address != null ? this.address.hashCode() : 0);
        return result;
    }

    public void setAddress(final String address)
    {
        this.address = address;
    }

    /**
     * Stores the caller's map itself, not a copy. Later edits to that map change this place's
     * equals and hashCode results.
     */
    public void setAttributes(final Map<String, String> attributes)
    {
        this.attributes = attributes;
    }

    public void setBeaconSettings(final BeaconSettings beaconSettings)
    {
        this.beaconSettings = beaconSettings;
    }

    /**
     * Keeps the given list reference, so later changes by the caller show up here too.
     */
    public void setBeacons(final List<Beacon> beacons)
    {
        this.beacons = beacons;
    }

    public void setEntryDelayInSeconds(final int entryDelayInSeconds)
    {
        this.entryDelayInSeconds = entryDelayInSeconds;
    }

    public void setGeoFenceCircle(final GeoFenceCircle geoFenceCircle)
    {
        this.geoFenceCircle = geoFenceCircle;
    }

    public void setGeoFencePolygon(final GeoFencePolygon geoFencePolygon)
    {
        this.geoFencePolygon = geoFencePolygon;
    }

    public void setIdentifier(final String identifier)
    {
        this.identifier = identifier;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public void setOrganizationId(final int organizationId)
    {
        this.organizationId = organizationId;
    }
}
