package com.pririto.sdk.engine.token;

import com.pririto.sdk.engine.models.AuthToken;
import com.pririto.sdk.engine.repos.AuthTokenRepository;

import timber.log.Timber;

/**
 * Listener on the {@link AuthTokenRepository} that delivers token data to the manager when
 * retrieved.
 */
public final class ApiTokenListener extends AuthTokenRepository.RepositoryChangeListener {

    /**
     * The outer manager.
     */
    public final TokenManagerImpl manager;

    /**
     * Constructs instances.
     */
    public ApiTokenListener(TokenManagerImpl manager) {
        // The listener name passed to the repository base class.
        super("API_Token_Listener");
        this.manager = manager;
    }

    @Override
    public final void onData(AuthToken newData) {
        Timber.d("Successfully retrieved the API token");

        // Assumes the repository only ever delivers AuthToken; any other type throws
        // ClassCastException here.
        manager.token = newData.getToken();

        // One-shot listener: it detaches on both data and error, and fetchToken re-attaches it for
        // each request.
        manager.authTokenRepository.removePropertyChangeListener(manager.tokenListener);

        // Delivers to and clears the pending callback under the manager lock.
        manager.notifyCallback(manager.token);
    }

    @Override
    public final void onError(String error, Throwable throwable) {
        Timber.w("Unable to fetch token due to: %s", error);
        manager.authTokenRepository.removePropertyChangeListener(manager.tokenListener);
        
        // When we detect an authentication error (401), ensure we clear any locally cached
        // tokens that may be invalid
        if (error.startsWith("HTTP 401") || error.contains("HTTP 401:") ||
                error.contains("401") && (error.contains("Unauthorized") || error.contains("unauthorized"))) {
            // A 401 means the cached token is rejected, so the cache is cleared and the token
            // reset to the placeholder so isTokenAvailable() turns false.
            Timber.d("Detected 401 Unauthorized error, clearing cached token");
            manager.authTokenRepository.clearCache();
            manager.token = TokenManager.DEFAULT_EMPTY_FIELD;
        }

        // Locks the manager, the same monitor as notifyCallback and getTokenAsync, so the callback
        // fires at most once.
        synchronized (manager) {
            TokenManager.Callback callback = manager.callback;
            if (callback != null) {
                callback.onTokenError();
                manager.callback = null;
            }
        }
    }
}
