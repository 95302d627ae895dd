/*
 * Signals that WiFi is off. The default message becomes "Unable to connect: WiFi Service is OFF".
 */
package com.pririto.sdk.exceptions;

public class WifiConnectionException extends ConnectionException {
    public WifiConnectionException() {
        super("WiFi Service is OFF");
    }

    public WifiConnectionException(String message, Exception cause) {
        super(message, cause);
    }
}
