package com.pririto.sdk.api;

import androidx.annotation.NonNull;

import com.pririto.sdk.api.models.Venue;

/**
 * An interface that is used to handle the success and error callbacks from the
 * {@link Pririto#connect(ConnectionRequest, ConnectionCallback)} method.
 *
 * @see Pririto#connect(ConnectionRequest, ConnectionCallback)
 */
public interface ConnectionCallback {
    /**
     * Called when a successful connection is made to the Pririto network.
     *
     * @param venue the venue that the EDP has connected to.
     */
    void onSuccess(@NonNull Venue venue);

    /**
     * Called when the connection was not made. See {@link ConnectionError} for details.
     *
     * @param e the error.
     */
    void onError(@NonNull ConnectionError e);
}
