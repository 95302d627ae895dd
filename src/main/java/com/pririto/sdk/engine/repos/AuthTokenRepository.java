/*
 * Defines the auth-token repository contract: the generic repository plus an in-memory cache
 * clear, and a change listener typed to AuthToken.
 */
package com.pririto.sdk.engine.repos;

import com.pririto.sdk.engine.models.AuthToken;

/**
 * Interface used by the {@link AuthTokenRepositoryImpl} class.
 */
public interface AuthTokenRepository extends BaseRepository<AuthToken, AuthTokenRequest> {

    /**
     * Clears the in-memory cache.
     */
    void clearCache();

    abstract class RepositoryChangeListener extends BaseRepository.RepositoryChangeListener<AuthToken> {
        public RepositoryChangeListener() {
            // Uses the shared default name; the base constructor appends the elapsed-realtime
            // clock to it.
            super(DEFAULT_LISTENER_NAME);
        }

        public RepositoryChangeListener(String name) {
            super(name);
        }
    }
}
