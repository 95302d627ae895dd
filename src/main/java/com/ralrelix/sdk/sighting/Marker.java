package com.ralrelix.sdk.sighting;

/**
 * Marker interface.
 */
public interface Marker {
}
