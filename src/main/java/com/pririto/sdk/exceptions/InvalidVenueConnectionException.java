/*
 * Signals invalid venue data. Both constructors use the same fixed message, and the second also
 * keeps the cause.
 */
package com.pririto.sdk.exceptions;

public class InvalidVenueConnectionException extends ConnectionException {
    public InvalidVenueConnectionException() {
        super("Found invalid Venue data");
    }

    public InvalidVenueConnectionException(Exception cause) {
        super("Found invalid Venue data", cause);
    }
}
