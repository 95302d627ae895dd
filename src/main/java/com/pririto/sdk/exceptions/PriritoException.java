/*
 * Root checked exception for the SDK. The cause-only constructor takes its message from the
 * cause's toString.
 */
package com.pririto.sdk.exceptions;

public class PriritoException extends Exception {
    public PriritoException() {
    }

    public PriritoException(String message) {
        super(message);
    }

    public PriritoException(String message, Throwable cause) {
        super(message, cause);
    }

    public PriritoException(Exception cause) {
        super(cause);
    }
}
