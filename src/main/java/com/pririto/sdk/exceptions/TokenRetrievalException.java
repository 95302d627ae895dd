/*
 * Carries a fixed message that the token is unavailable or not ready. The second constructor also
 * keeps the cause.
 */
package com.pririto.sdk.exceptions;

public class TokenRetrievalException extends PriritoException {
    public TokenRetrievalException() {
        super("Token unavailable or not ready yet");
    }

    public TokenRetrievalException(Throwable cause) {
        super("Token unavailable or not ready yet", cause);
    }
}
