/*
 * Mutable bean for one sighting's readings, position and time fields, with value-based equality.
 * equals and hashCode use the same thirteen fields, so equal objects hash alike. gen4MaskedData,
 * gen4PacketVersion and packetFormat take part in neither, so objects that differ only there are
 * equal.
 */
package com.ralrelix.sdk.sighting;

import java.util.Date;

public class SightingData {

    private String accuracy;
    /**
     * Stored as a primitive, so it defaults to 0 and can never be null even though its accessors
     * use Integer.
     */
    private int batteryLevel;
    /**
     * Holds the caller's Date reference as given, so mutating that Date later changes this
     * object's equality and hash code.
     */
    private java.util.Date date;
    private String fix_time;
    /**
     * Neither gen4 field is compared in equals or hashed.
     */
    private String gen4MaskedData;
    private String gen4PacketVersion;
    private String latitude;
    private String longitude;
    /**
     * Excluded from equals and hashCode.
     */
    private Byte packetFormat;
    private String payload;
    private int rssi;
    private Long sequenceNumber;
    private String serviceId;
    private int temperature;
    private String timezone;
    private Byte version;

    /**
     * Two null fields count as equal, and a null field never equals a non-null one. Object fields
     * use their own equals, so the two Date values are compared by their time value.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so no instance of a subclass ever equals a plain
        // SightingData, in either direction.
        if (getClass() != obj.getClass())
            return false;
        SightingData other = (SightingData) obj;
        if (accuracy == null) {
            if (other.accuracy != null)
                return false;
        } else if (!accuracy.equals(other.accuracy))
            return false;
        if (batteryLevel != other.batteryLevel)
            return false;
        if (date == null) {
            if (other.date != null)
                return false;
        } else if (!date.equals(other.date))
            return false;
        if (fix_time == null) {
            if (other.fix_time != null)
                return false;
        } else if (!fix_time.equals(other.fix_time))
            return false;
        if (latitude == null) {
            if (other.latitude != null)
                return false;
        } else if (!latitude.equals(other.latitude))
            return false;
        if (longitude == null) {
            if (other.longitude != null)
                return false;
        } else if (!longitude.equals(other.longitude))
            return false;
        if (payload == null) {
            if (other.payload != null)
                return false;
        } else if (!payload.equals(other.payload))
            return false;
        // Compared by value as primitives, as are batteryLevel and temperature.
        if (rssi != other.rssi)
            return false;
        if (sequenceNumber == null) {
            if (other.sequenceNumber != null)
                return false;
        } else if (!sequenceNumber.equals(other.sequenceNumber))
            return false;
        if (serviceId == null) {
            if (other.serviceId != null)
                return false;
        } else if (!serviceId.equals(other.serviceId))
            return false;
        if (temperature != other.temperature)
            return false;
        if (timezone == null) {
            if (other.timezone != null)
                return false;
        } else if (!timezone.equals(other.timezone))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        return true;
    }

    public String getAccuracy() {
        return accuracy;
    }

    /**
     * Boxes the primitive, so it never returns null.
     */
    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public java.util.Date getDate() {
        return date;
    }

    public String getFix_time() {
        return fix_time;
    }

    public String getGen4MaskedData() {
        return gen4MaskedData;
    }

    public String getGen4PacketVersion() {
        return gen4PacketVersion;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Byte getPacketFormat() {
        return packetFormat;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Unlike battery level and temperature, rssi is exposed as a primitive int.
     */
    public int getRssi() {
        return rssi;
    }

    public Long getSequenceNumber() {
        return sequenceNumber;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Returns the boxed primitive, so it gives 0 rather than null when never set.
     */
    public Integer getTemperature() {
        return temperature;
    }

    public String getTimezone() {
        return timezone;
    }

    public Byte getVersion() {
        return version;
    }

    /**
     * Uses a 31-multiplier hash over the same fields equals reads, in the same order, with each
     * null field contributing 0. A change to equals needs the same change here, or HashMap and
     * HashSet lookups stop finding equal objects.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accuracy == null) ? 0 : accuracy.hashCode());
        // Primitive fields are added directly: starting from 1, a null accuracy then batteryLevel
        // 50 give 31 * (31 * 1 + 0) + 50 = 1011.
        result = prime * result + batteryLevel;
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        result = prime * result + ((fix_time == null) ? 0 : fix_time.hashCode());
        result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
        result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
        result = prime * result + ((payload == null) ? 0 : payload.hashCode());
        result = prime * result + rssi;
        result = prime * result + ((sequenceNumber == null) ? 0 : sequenceNumber.hashCode());
        result = prime * result + ((serviceId == null) ? 0 : serviceId.hashCode());
        result = prime * result + temperature;
        result = prime * result + ((timezone == null) ? 0 : timezone.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        return result;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException.
     */
    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * No copy is made; see the date field.
     */
    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public void setFix_time(String fix_time) {
        this.fix_time = fix_time;
    }

    /**
     * Changing this never affects equals or hashCode.
     */
    public void setGen4MaskedData(String gen4MaskedData) {
        this.gen4MaskedData = gen4MaskedData;
    }

    public void setGen4PacketVersion(String gen4PacketVersion) {
        this.gen4PacketVersion = gen4PacketVersion;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Like the gen4 setters, this leaves equality and hash unchanged.
     */
    public void setPacketFormat(Byte packetFormat) {
        this.packetFormat = packetFormat;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setSequenceNumber(Long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Unboxes its argument, so null throws NullPointerException.
     */
    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setVersion(Byte version) {
        this.version = version;
    }

}
