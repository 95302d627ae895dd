/*
 * Holds an Android Location and uses its string form as its own, so toString throws a
 * NullPointerException if the location is null.
 */
package com.ralrelix.sdk.location;

import android.location.Location;

public final class LocationWrapper {

    private Location location;

    public LocationWrapper(Location location) {
        this.location = location;
    }

    @Override
    public final String toString() {
        return location.toString();
    }
}
