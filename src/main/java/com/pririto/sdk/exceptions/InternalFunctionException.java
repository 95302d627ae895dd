package com.pririto.sdk.exceptions;

/**
 * Extends PriritoException directly, so the message is kept exactly as given, with no connection
 * prefix.
 */
public class InternalFunctionException extends PriritoException {
    public InternalFunctionException(String message) {
        super(message);
    }

    public InternalFunctionException(String message, Exception cause) {
        super(message, cause);
    }
}
