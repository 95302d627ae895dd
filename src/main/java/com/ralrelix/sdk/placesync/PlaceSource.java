package com.ralrelix.sdk.placesync;

/**
 * Where the place job gets its places; PlaceBubbleJob casts it to PlaceSyncManager.
 */
public interface PlaceSource {
}
