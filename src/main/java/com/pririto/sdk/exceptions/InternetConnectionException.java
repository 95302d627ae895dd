/*
 * Signals that neither WiFi nor mobile data is on. Its message is prefixed "Unable to connect: "
 * through ConnectionException.
 */
package com.pririto.sdk.exceptions;

public class InternetConnectionException extends ConnectionException {
    public InternetConnectionException() {
        super("Neither WiFi nor Mobile Data services are turned ON");
    }

    public InternetConnectionException(String message, Exception cause) {
        super(message, cause);
    }
}
