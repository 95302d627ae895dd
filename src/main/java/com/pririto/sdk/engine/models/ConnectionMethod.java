package com.pririto.sdk.engine.models;

/**
 * Enum for types of connection methods being used.
 */
public enum ConnectionMethod {
    /**
     * Order gives each constant's ordinal; reordering changes ordinal values.
     */
    ERROR,
    RODEO,
    KOI,
    KOMODO,
    KOR
}
