/*
 * Receives the result of the venue network fetch that VenueTokenCallback starts. On data it stops
 * listening, keeps the venue on the owner and runs the security check, pairing the passcode from
 * the pending request with the venue's own. On error it stops listening and passes a
 * FAILED_VENUE_NETWORK_FETCH error carrying the event to the pending callback.
 */
package com.pririto.sdk.engine.connection;

import com.pririto.sdk.api.ConnectionError;
import com.pririto.sdk.engine.models.venue.VenueNetwork;
import com.pririto.sdk.engine.repos.VenueNetworkRepository;
import com.pririto.sdk.engine.security.SecurityCheckData;

import timber.log.Timber;

public final class VenueNetworkListener extends VenueNetworkRepository.RepositoryChangeListener {

    public final VenueConnectionManager owner;

    public VenueNetworkListener(VenueConnectionManager owner) {

        super("Venue_Network_Listener");
        this.owner = owner;
    }

    @Override
    public void onData(VenueNetwork venueNetwork) {

        Timber.v("Successfully retrieved venue network data");

        owner.unregister();

        Timber.v("Performing security check for venue %s", venueNetwork.getName());
        owner.venue = venueNetwork;

        //Perform security check
        SecurityCheckData data = new SecurityCheckData(
            venueNetwork.getSecurityMode(),
            owner.pendingRequest.passcode,
            venueNetwork.getPasscode(),
            venueNetwork.getGeofence()
        );

        // The result of the check arrives through the owner's securityCheckCallback, not through
        // this listener.
        owner.securityCheckManager.checkSecurityMode(data, owner.securityCheckCallback);
    }

    @Override
    public void onError(String event, Throwable throwable) {
        Timber.v("Failed retrieved venue network data");

        ConnectionError failure = ConnectionError.get(ConnectionError.FAILED_VENUE_NETWORK_FETCH, event);

        owner.unregister();
        owner.pendingCallback.onError(failure);

    }
}
