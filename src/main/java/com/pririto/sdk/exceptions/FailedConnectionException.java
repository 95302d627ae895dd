/*
 * Signals a failed connection attempt. The default message becomes "Unable to connect: The
 * connection attempt failed".
 */
package com.pririto.sdk.exceptions;

public class FailedConnectionException extends ConnectionException {
    public FailedConnectionException() {
        super("The connection attempt failed");
    }

    public FailedConnectionException(String message, Exception cause) {
        super(message, cause);
    }
}
