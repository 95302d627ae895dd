/*
 * Wraps a native geofence event handle and forwards the type, geofence and text lookups to native
 * calls. Nothing is cached, so every getter calls into native code, and equals and hashCode
 * compare the native type values.
 */
package com.brabevel.core.geofence;

import com.brabevel.core.util.CppSharedPtr;

import java.io.Serializable;
import java.util.Objects;

public class GeofenceEvent implements Serializable {

    static {
        // Loads the native library when the class initializes.
        System.loadLibrary("multiplatform");
    }

    private final CppSharedPtr nativeRef;

    private GeofenceEvent(CppSharedPtr nativeRef) {
        this.nativeRef = nativeRef;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GeofenceEvent that = (GeofenceEvent) o;
        // Equality compares only the event type, and hashCode uses only the event type as well.
        return getType() == that.getType();
    }

    public Geofence getGeofence() {
        // Builds a new Geofence wrapper on each call, so repeated calls return distinct objects.
        return new Geofence(getGeofence0(this.nativeRef));
    }

    public int getType() {
        return getType0(this.nativeRef);
    }

    @Override
    public int hashCode() {
        // Hashes only the event type, matching equals.
        return Objects.hash(getType());
    }

    @Override
    public String toString() {
        return toString0(this.nativeRef);
    }

    private native CppSharedPtr getGeofence0(CppSharedPtr nativeRef);

    private native int getType0(CppSharedPtr nativeRef);

    private native String toString0(CppSharedPtr nativeRef);
}
