/*
 * Signals that mobile data is off. The default message becomes "Unable to connect: Mobile Data is
 * OFF".
 */
package com.pririto.sdk.exceptions;

public class CellularConnectionException extends ConnectionException {
    public CellularConnectionException() {
        super("Mobile Data is OFF");
    }

    public CellularConnectionException(String message, Exception cause) {
        super(message, cause);
    }
}
