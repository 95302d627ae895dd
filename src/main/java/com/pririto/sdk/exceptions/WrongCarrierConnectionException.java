/*
 * Signals that the device's carrier does not match the carrier a venue requires. Each message
 * gains the "Unable to connect: " prefix.
 */
package com.pririto.sdk.exceptions;

public class WrongCarrierConnectionException extends ConnectionException {
    public WrongCarrierConnectionException() {
        super("Device's carrier does not match the required carrier for this venue");
    }

    public WrongCarrierConnectionException(String message, Exception cause) {
        super(message, cause);
    }
}
