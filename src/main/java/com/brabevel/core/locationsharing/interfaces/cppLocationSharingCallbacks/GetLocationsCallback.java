package com.brabevel.core.locationsharing.interfaces.cppLocationSharingCallbacks;

import java.util.List;

/**
 * Answer of the core to a location sharing request: the result, or the error it failed with.
 */
public interface GetLocationsCallback {
    void onSuccess(List<com.brabevel.core.positioning.model.Location> locations);

    void onFailure(String error);
}
