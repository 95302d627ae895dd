/*
 * Collects the fields of one beacon reading through chained setters and passes them, in
 * declaration order, to a new RawBeaconData on each build call. Fields that are never set keep
 * Java defaults: zero for the numbers and null for uuid and metadata.
 */
package com.brabevel.core.bluetooth.models;

import androidx.collection.ArrayMap;

import java.util.Map;

public final class RawBeaconDataBuilder {
    private short major;
    private short minor;

    private String uuid;
    private int rssi;
    private Map metadata;

    private long timestamp;

    public final RawBeaconDataBuilder setMajor(final short value) {
        major = value;
        return this;
    }

    public final RawBeaconDataBuilder setMinor(final short value) {
        minor = value;
        return this;
    }

    public final RawBeaconDataBuilder setUuid(final String value) {
        uuid = value;
        return this;
    }

    public final RawBeaconDataBuilder setRssi(final int value) {
        rssi = value;
        return this;
    }

    public final RawBeaconDataBuilder setMetadata(final ArrayMap value) {
        metadata = value;
        return this;
    }

    public final RawBeaconDataBuilder setTimestamp(final long value) {
        timestamp = value;
        return this;
    }

    /**
     * The builder is not reset after building, so a second build call reuses every value set
     * earlier.
     */
    public final RawBeaconData build() {
        return new RawBeaconData(major, minor, uuid, rssi, metadata, timestamp);
    }
}
