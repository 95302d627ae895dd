/*
 * Deprecated error for a device outside the geofence. Every constructor goes through
 * ConnectionException, so each message carries the "Unable to connect: " prefix.
 */
package com.pririto.sdk.exceptions;

@Deprecated
public class GeofenceException extends ConnectionException {
    public GeofenceException() {
        super("The device location is not within the geofence");
    }

    public GeofenceException(String message) {
        super(message);
    }

    public GeofenceException(String message, Exception cause) {
        super(message, cause);
    }
}
