/*
 * Serves a venue list request in three steps: the fetcher checks internet access and asks the
 * token manager for a token, the token callback starts the repository with that token, and the
 * repository listener stops the repository and reports to the stored callback. The request,
 * callback, repository and internet client are fields shared by all three classes.
 */
package venuelist;

import com.pririto.sdk.api.VenueListCallback;
import com.pririto.sdk.api.VenueListError;
import com.pririto.sdk.api.VenueListRequest;
import com.pririto.sdk.engine.internet.InternetClientManager;
import com.pririto.sdk.engine.internet.InternetClientManagerModule;
import com.pririto.sdk.engine.repos.VenueListRepository;
import com.pririto.sdk.engine.repos.VenueListRepositoryFactory;
import com.pririto.sdk.engine.token.TokenManager;
import com.pririto.sdk.engine.token.TokenManagerModule;
import com.pririto.sdk.engine.venue_list.VenueListManager;
import com.pririto.sdk.exceptions.MissingContextException;

import timber.log.Timber;

public final class VenueListFetcher implements VenueListManager {

    /**
     * Null when the factory threw for lack of a context, or after teardown; the token callback
     * then reports a failed fetch.
     */
    public VenueListRepository repository;

    public final VenueListTokenCallback tokenCallback = new VenueListTokenCallback(this);
    public final VenueListRepositoryListener repositoryListener = new VenueListRepositoryListener(this);

    public InternetClientManager internetClientManager;
    public final TokenManager tokenManager;

    public VenueListRequest request;
    public VenueListCallback callback;

    public VenueListFetcher() {
        // Prepare fields, interested in modules initialized in app core
        tokenManager = TokenManagerModule.getInstance();

        // Have a try-catch block to ensure the instance of this object in core won't fail
        try {
            // If the factory throws, the internet client is never assigned, so both stay null and
            // every request ends with a missing-internet error.
            repository = VenueListRepositoryFactory.getInstance();
            internetClientManager = InternetClientManagerModule.getInstance();
        }
        catch (MissingContextException e) {
            Timber.w("Unable to instantiate VenueListRepository due to missing context");
        }
    }

    @Override
    public void onVenueListRequest(final VenueListRequest request, final VenueListCallback callback) {
        Timber.v("Received venue list request: %s", request);

        // Ensure we have access to the internet
        if (internetClientManager != null && internetClientManager.getInternetClient().isThereInternetAccess()) {
            // Hold on to the request and callback
            this.request = request;
            // Only one pending request is held; a call arriving before the previous one finishes
            // replaces both fields, so later results go to the newest callback.
            this.callback = callback;

            // Start using the request
            Timber.d("Processing venue list request");
            tokenManager.getTokenAsync(tokenCallback);
        }
        else {
            Timber.w("Unable to process venue list request due to missing internet access");
            // Reported at once; the request and callback are not stored.
            callback.onError(VenueListError.MISSING_INTERNET_ACCESS);
        }
    }

    /**
     * Called by the repository listener after data or an error arrives; the listener is detached
     * before the stop so later repository events no longer reach the callback.
     */
    void stopRepository() {
        Timber.v("Stopping venue list repository and unregistering listener");

        // Remove the listener and stop the repo
        repository.removePropertyChangeListener(repositoryListener);
        repository.stop();
    }

    @Override
    public void teardown() {
        // Destroy the repository
        if (repository != null) {
            Timber.v("Stopping venue list repository");
            repository.destroy();
            repository = null;
        }
    }
}
