/*
 * Signals an invalid venue id. The default message becomes "Unable to connect: Found invalid venue
 * id".
 */
package com.pririto.sdk.exceptions;

public class InvalidVenueIdConnectionException extends ConnectionException {
    public InvalidVenueIdConnectionException() {
        super("Found invalid venue id");
    }

    public InvalidVenueIdConnectionException(String message, Exception cause) {
        super(message, cause);
    }
}
