/*
 * Logs the outcome of the venue connection request. Neither outcome changes player state or
 * reports an error to player listeners.
 */
package com.pririto.sdk.engine.audio;

import com.pririto.sdk.api.ConnectionCallback;
import com.pririto.sdk.api.ConnectionError;
import com.pririto.sdk.api.models.Venue;

import java.util.Objects;

import timber.log.Timber;

public final class PlayerConnectionCallback implements ConnectionCallback {
    public final AudioPlayer player;

    public PlayerConnectionCallback(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onError(ConnectionError error) {
        // requireNonNullElse makes a missing venue id log as "null".
        Timber.w("Unable to connect to venueId=%s", Objects.requireNonNullElse(player.venueId, "null"));
    }

    @Override
    public final void onSuccess(Venue connectedVenue) {
        Timber.d("Connection successful to venueId=%s after connection", connectedVenue.getId());
    }
}
