/*
 * Continues a venue list request once a token arrives: it rechecks that a repository exists and
 * that internet access remains, then builds an internal request from the token and the stored
 * request, attaches the repository listener and starts the repository.
 */
package venuelist;

import com.pririto.sdk.api.VenueListError;
import com.pririto.sdk.engine.repos.VenueListRequestInternal;
import com.pririto.sdk.engine.token.TokenManager;

import timber.log.Timber;

public final class VenueListTokenCallback implements TokenManager.Callback {

    public final VenueListFetcher manager;

    public VenueListTokenCallback(final VenueListFetcher manager) {
        this.manager = manager;
    }

    @Override
    public void onTokenReceived(final String token) {
        Timber.v("Token received for Venue List fetching");

        if (manager.repository == null) {
            Timber.w("Unable to fetch venue list due to missing context");
            manager.callback.onError(VenueListError.FAILED_VENUE_LIST_FETCH);
        }
        else if (!manager.internetClientManager.getInternetClient().isThereInternetAccess()) {
            Timber.w("Unable to fetch venue list due to missing internet access");
            manager.callback.onError(VenueListError.MISSING_INTERNET_ACCESS);
        }
        else {
            Timber.d("Attempting to fetch venue list with request: %s", manager.request);
            VenueListRequestInternal filter = new VenueListRequestInternal(token, manager.request);

            // Attach property listener
            manager.repository.addPropertyChangeListener(manager.repositoryListener);

            // Start using the filter
            manager.repository.start(filter);
        }
    }

    @Override
    public void onTokenError() {
        // Notify the venue list requester of the failure
        Timber.w("Unable to get token for Venue List fetching");
        // A token failure reports an authentication error, and the repository is never started.
        manager.callback.onError(VenueListError.FAILED_AUTHENTICATION);
    }
}
