package com.pririto.sdk.engine.security;

import com.pririto.sdk.api.ConnectionError;

/**
 * Manager interface for handling security related checks.
 * <p>
 * Consolidates handling for various types of security checking logic.
 * <p>
 * Not thread-safe.
 */
public interface SecurityCheckManager {

    /**
     * Performs the check of the security level defined by the venue and user passcode, and returns
     * its value.
     * <p>
     * Calls {@code callback} with {@code null} for a successful security check, or an appropriate
     * error if the check failed.
     * <p>
     * Assumes there is no passcode present if the user passcode is null.
     *
     * @param securityCheckData the {@link SecurityCheckData} to perform the check against
     * @param callback          the {@link Callback} to receive the result
     */
    void checkSecurityMode(SecurityCheckData securityCheckData, Callback callback);

    /**
     * Returns the result of a security check.
     */
    @FunctionalInterface
    interface Callback {

        /**
         * Called when a security check is complete.
         *
         * @param error the {@link ConnectionError} if the check failed, or {@code null} if it was
         *              successful
         */
        void onSecurityModeChecked(ConnectionError error);
    }
}
