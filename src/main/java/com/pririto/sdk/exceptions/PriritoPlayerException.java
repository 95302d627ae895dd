/*
 * Carries a fixed message saying PriritoPlayer could not be instantiated and Pririto may be
 * uninitialized. The second constructor also records a cause.
 */
package com.pririto.sdk.exceptions;

public class PriritoPlayerException extends PriritoException {
    public PriritoPlayerException() {
        super("Unable to instantiate PriritoPlayer. Have you initialized Pririto?");
    }

    public PriritoPlayerException(Throwable cause) {
        super("Unable to instantiate PriritoPlayer. Have you initialized Pririto?", cause);
    }
}
