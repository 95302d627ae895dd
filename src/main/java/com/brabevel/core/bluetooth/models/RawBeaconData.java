/*
 * Holds one beacon reading, built once and read through getters. The constructor stores its
 * arguments exactly as given, with no checks.
 */
package com.brabevel.core.bluetooth.models;

import java.util.Map;

/**
 * One iBeacon advertisement as it is fed to the positioning core.
 */
public final class RawBeaconData {
    /**
     * Stored as a signed short, so a value above 32767 must be passed in wrapped form; for
     * example, 40000 becomes -25536.
     */
    private final short major;
    private final short minor;
    private final String uuid;
    private final int rssi;
    /**
     * A raw Map, so the compiler checks neither key nor value types. getMetadata returns the same
     * map reference the caller passed in.
     */
    private final Map metadata;
    private final long timestamp;

    public RawBeaconData(short major, short minor, String uuid, int rssi, Map metadata, long timestamp) {
        this.major = major;
        this.minor = minor;
        this.uuid = uuid;
        this.rssi = rssi;
        this.metadata = metadata;
        this.timestamp = timestamp;
    }

    public short getMajor() {
        return major;
    }

    public short getMinor() {
        return minor;
    }

    public String getUuid() {
        return uuid;
    }

    public int getRssi() {
        return rssi;
    }

    public Map getMetadata() {
        return metadata;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
