/*
 * Signals that no usable application context is available. It extends PriritoException directly,
 * so its fixed message has no connection prefix.
 */
package com.pririto.sdk.exceptions;

public class MissingContextException extends PriritoException {
    public MissingContextException() {
        super("Application Context is missing or has expired");
    }

    public MissingContextException(Throwable cause) {
        super("Application Context is missing or has expired", cause);
    }
}
