package com.pririto.sdk.engine.token;

import com.pririto.sdk.engine.internet.InternetClientManager;
import com.pririto.sdk.engine.internet.InternetClientManagerModule;
import com.pririto.sdk.engine.models.AuthToken;
import com.pririto.sdk.engine.repos.AuthTokenRepository;
import com.pririto.sdk.engine.repos.AuthTokenRepositoryFactory;
import com.pririto.sdk.engine.repos.AuthTokenRequest;
import com.pririto.sdk.exceptions.MissingContextException;
import com.pririto.sdk.exceptions.TokenRetrievalException;

import java.util.Objects;

import timber.log.Timber;

/**
 * Holds one pending callback; a new getTokenAsync call replaces one that has not been answered
 * yet.
 */
public final class TokenManagerImpl implements TokenManager {

    /**
     * Callback for handling token retrieval.
     */
    public Callback callback;
    /**
     * Repository class for storing retrieved tokens.
     */
    public AuthTokenRepository authTokenRepository;
    /**
     * Internet manager used for internet checks.
     */
    public InternetClientManager internetClientManager;
    /**
     * API username, from credentials.
     */
    public String username = DEFAULT_EMPTY_FIELD;
    /**
     * API password, from credentials.
     */
    public String password = DEFAULT_EMPTY_FIELD;
    /**
     * Current API token.
     */
    public String token = DEFAULT_EMPTY_FIELD;
    /**
     * Listener receiving the repository results.
     */
    public final ApiTokenListener tokenListener = new ApiTokenListener(this);

    /**
     * Constructs instances.
     */
    public TokenManagerImpl() {
        // A missing context leaves internetClientManager null, so fetchToken then reports a token
        // error.
        try {
            internetClientManager = InternetClientManagerModule.getInstance();
        } catch (MissingContextException e) {
            Timber.w(e, "Unable to start the TokenManager due to missing context");
        }

        ensureRepository();
    }

    /**
     * Fetches a token from the API.
     * <p>
     * Attempts to retrieve a token from the internal cache, refreshing from the API if un-cached or
     * has expired.
     */
    public final synchronized void refreshToken() {
        // The repository may still be null if it could not be built in the constructor, so it is
        // tried again here.
        ensureRepository();
        if (authTokenRepository == null) {
            if (callback != null) {
                callback.onTokenError();
                callback = null;
            }
            return;
        }

        // attempt to retrieve the cached token
        AuthToken cachedToken = authTokenRepository.retrieveCurrentDataIfFresh();

        if (cachedToken != null) {
            Timber.v("Found fresh token in local data source");
            token = cachedToken.getToken();

            // A fresh cached token answers at once without touching the network.
            notifyCallback(token);
        } else { // not cached or not fresh
            fetchToken();
        }
    }

    /**
     * Ensures the token repository has been initialized.
     */
    public final void ensureRepository() {
        if (authTokenRepository == null) {

            try {
                authTokenRepository = AuthTokenRepositoryFactory.getInstance();
            } catch (MissingContextException e) {
                Timber.w(e, "Unable to create TokenRepository due to missing context");
            }
        }
    }

    @Override
    public final void fetchToken() {
        // Without internet, the pending callback gets an error instead of waiting for a request
        // that never starts.
        if (internetClientManager != null
                && internetClientManager.getInternetClient().isThereInternetAccess()) {
            Timber.v("Fetching API token");

            ensureRepository();
            // The listener must be attached before start so it sees the result.
            authTokenRepository.addPropertyChangeListener(tokenListener);
            authTokenRepository.start(new AuthTokenRequest(username, password));
        } else {
            Timber.w("Unable to fetch token due to missing internet access");
            // Same lock as notifyCallback, so success and error cannot both reach one callback.
            synchronized (this) {
                if (callback != null) {
                    callback.onTokenError();
                    callback = null;
                }
            }
        }
    }

    @Override
    public final String getToken() throws TokenRetrievalException {
        if (isTokenAvailable()) {
            return this.token;
        }

        throw new TokenRetrievalException();
    }

    @Override
    public final synchronized void getTokenAsync(Callback callback) {
        Timber.v("Attempting to get API Token");
        this.callback = callback;
        refreshToken();
    }

    @Override
    public final boolean isTokenAvailable() {
        // The placeholder "X" stands for no token; an actual token equal to "X" would count as
        // unavailable.
        return !Objects.equals(token, DEFAULT_EMPTY_FIELD);
    }

    @Override
    public final void submitCredentials(String username, String password) {
        // Only takes effect on the next fetch; the current token is not cleared.
        this.username = username;
        this.password = password;
    }

    /**
     * Delivers the token to the pending callback, if any, and clears it.
     */
    public final synchronized void notifyCallback(String token) {
        if (callback != null) {
            callback.onTokenReceived(token);
            callback = null;
        }
    }
}
