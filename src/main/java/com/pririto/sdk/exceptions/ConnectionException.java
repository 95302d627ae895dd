/*
 * Base for connection failures. Both constructors prefix the given message with "Unable to
 * connect: ", so every subclass message carries it.
 */
package com.pririto.sdk.exceptions;

public class ConnectionException extends PriritoException {
    public ConnectionException(String message) {
        super("Unable to connect: " + message);
    }

    public ConnectionException(String message, Exception cause) {
        super("Unable to connect: " + message, cause);
    }
}
