/*
 * Continues a connection once a token request completes. On success it checks that the venue
 * repository exists and that internet access is available, then registers the owner's listener and
 * starts the venue network fetch for the pending venue id. Each failure, including a token error,
 * goes to the pending callback as a ConnectionError.
 */
package com.pririto.sdk.engine.connection;

import com.pririto.sdk.api.ConnectionError;
import com.pririto.sdk.engine.repos.VenueNetworkRequest;
import com.pririto.sdk.engine.token.TokenManager;

import timber.log.Timber;

public final class VenueTokenCallback implements TokenManager.Callback {

    public final VenueConnectionManager owner;

    public VenueTokenCallback(VenueConnectionManager owner) {

        this.owner = owner;
    }

    @Override
    public void onTokenError() {

        Timber.w("Unable to get token for Venue Network fetching");
        owner.pendingCallback.onError(ConnectionError.FAILED_AUTHENTICATION);
    }

    @Override
    public void onTokenReceived(String token) {

        Timber.v("Token received for connection");

        if (owner.venueNetworkRepository == null) {

            Timber.w("Unable to connect due to missing context");
            owner.pendingCallback.onError(ConnectionError.FAILED_VENUE_NETWORK_FETCH);
            return;
        }

        //Verify Internet Access
        if (owner.internetClientManager.getInternetClient().isThereInternetAccess()) {

            Timber.v("Attempting to connect request with data: %s", owner.pendingRequest);

            // The listener is added before start, so a result delivered while start runs still
            // reaches it.
            owner.venueNetworkRepository.addPropertyChangeListener(owner.connectionListener);
            owner.venueNetworkRepository.start(new VenueNetworkRequest(token, owner.pendingRequest.venueId));
        } else {

            Timber.w("Unable to connect due to missing internet access");
            owner.pendingCallback.onError(ConnectionError.MISSING_INTERNET_ACCESS);
        }
    }
}
