package com.ralrelix.sdk.storage;

import com.ralrelix.sdk.places.PlacesListener;

/**
 * Where the listeners of place list changes register.
 */
public interface PlacesHandlerRegistry {
    void register(PlacesListener listener);
}
