/*
 * Pairs a beacon with the signal strength and time of one sighting; all three fields are final and
 * set only by the constructor.
 */
package com.ralrelix.android;

/**
 * One sighting of a beacon that belongs to a place being visited.
 */
public class BeaconSighting {

    private final Beacon beacon;
    private final int rssi;
    private final long timeInMillis;

    public BeaconSighting(Beacon beacon, int rssi, long timeInMillis) {
        this.beacon = beacon;
        this.rssi = rssi;
        this.timeInMillis = timeInMillis;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    @Override
    public String toString() {
        // Prints only the beacon's identifier and the rssi, printing null instead of failing when
        // there is no beacon.
        return "BeaconSighting[" + (beacon == null ? null : beacon.getIdentifier()) + ", rssi=" + rssi + "]";
    }
}
