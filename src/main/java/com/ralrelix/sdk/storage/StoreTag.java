package com.ralrelix.sdk.storage;

/**
 * Marker interface.
 */
public interface StoreTag {
}
