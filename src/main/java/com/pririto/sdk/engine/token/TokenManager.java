package com.pririto.sdk.engine.token;

import com.pririto.sdk.exceptions.TokenRetrievalException;

/**
 * Provides access to the API token.
 */
public interface TokenManager {

    /**
     * Placeholder value for fields that are not set, including the API token.
     */
    String DEFAULT_EMPTY_FIELD = "X";

    /**
     * Fetches the token from the API if possible.
     */
    void fetchToken();

    /**
     * Returns current auth token.
     *
     * @return the API token
     * @throws TokenRetrievalException when no token is available
     */
    String getToken() throws TokenRetrievalException;

    /**
     * Starts the lookup for the token.
     *
     * @param callback The {@link Callback} implementation to receive the resulting token
     */
    void getTokenAsync(Callback callback);

    /**
     * Checks to see if an auth token is available.
     *
     * @return {@code true} if token is retrievable
     */
    boolean isTokenAvailable();

    /**
     * Submits credentials for retrieving a new token.
     *
     * @param username the username
     * @param password the password
     */
    void submitCredentials(String username, String password);

    /**
     * Returns the retrieved token from an asynchronous lookup.
     */
    interface Callback {
        /**
         * Returns an error encountered while retrieving the token.
         */
        void onTokenError();

        /**
         * Returns the retrieved token to the requesting class.
         *
         * @param token the token
         */
        void onTokenReceived(String token);
    }
}
