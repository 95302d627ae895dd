/*
 * Continues player start-up once a token arrives. With a venue id it first requests a connection
 * to that venue. It then starts the event media repository with the token and venue id, attaching
 * the player's mediaListener. A missing token, venue id or context each ends in a player error
 * instead.
 */
package com.pririto.sdk.engine.audio;

import com.pririto.sdk.api.ConnectionRequest;
import com.pririto.sdk.api.PlayerError;
import com.pririto.sdk.engine.repos.EventMediaRepositoryFactory;
import com.pririto.sdk.engine.repos.EventMediaRequest;
import com.pririto.sdk.engine.token.TokenManager;
import com.pririto.sdk.exceptions.MissingContextException;

import timber.log.Timber;

public final class PlayerTokenCallback implements TokenManager.Callback {
    public final AudioPlayer player;

    public PlayerTokenCallback(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onTokenError() {
        Timber.w("Unable to get token for Event Media fetching");
        player.notifyPlayerError(PlayerError.FAILED_AUTHENTICATION);
    }

    @Override
    public final void onTokenReceived(String token) {
        Timber.v("Token received for player");
        if (player.venueId != null) {
            Timber.d("Attempting to connect to venueId=%s", player.venueId);
            // The connection request is only issued here; its result arrives later through
            // player.playerEventHandler.
            player.connectionManager.onConnectionRequest(new ConnectionRequest(player.venueId), player.playerEventHandler);
        } else {
            Timber.w("Unable to connect for playback due to missing venue details");
            player.notifyPlayerError(PlayerError.MISSING_VENUE_DETAILS);
            return;
        }
        // The media fetch is attempted only when a venue id is present; otherwise the
        // missing-venue error has been reported.
        EventMediaRequest request = new EventMediaRequest(token, player.venueId);
        Timber.d("Attempting to start EventMedia repository");
        try {
            // The repository is taken from the factory and stored on the player each time a token
            // arrives.
            player.mediaRepository = EventMediaRepositoryFactory.getInstance();
            Timber.d("Starting EventMedia repository");
            // The listener is attached before start, so data produced by start reaches
            // mediaListener.
            player.mediaRepository.addPropertyChangeListener(player.mediaListener);
            player.mediaRepository.start(request);
        } catch (MissingContextException e) {
            Timber.w(e, "Unable to fetch event media");
            player.notifyPlayerError(PlayerError.FAILED_EVENT_MEDIA_FETCH);
        }
    }
}
