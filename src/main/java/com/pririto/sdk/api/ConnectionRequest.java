package com.pririto.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The request object wraps around the parameters accepted by the method
 * {@link Pririto#connect(ConnectionRequest, ConnectionCallback)}.
 *
 * @see Pririto#connect(ConnectionRequest, ConnectionCallback)
 ***/
public class ConnectionRequest {
    /**
     * The venue id provided as a connection parameter to
     * {@link Pririto#connect(ConnectionRequest, ConnectionCallback)}
     */
    @NonNull
    public String venueId;
    /**The venue passcode provided as a connection parameter to
     * {@link Pririto#connect(ConnectionRequest, ConnectionCallback)}
     */
    @Nullable
    public String passcode;

    /**
     * Instantiates a new connection request.
     *
     * @param venueId the venue identifier.
     */
    public ConnectionRequest(@NonNull String venueId) {
        // Passcode stays null when only a venue id is given.
        this(venueId, null);
    }

    /**
     * Instantiates a new connection request.
     *
     * @param venueId  the venue identifier.
     * @param passcode the venue passcode.
     */
    public ConnectionRequest(@NonNull String venueId, @Nullable String passcode) {
        this.venueId = venueId;
        this.passcode = passcode;
    }

    @Override
    public String toString() {
        // The passcode is printed as-is, so logging this request writes the passcode into the log.
        return "ConnectionRequest{venueId='" + venueId + '\'' + ", passcode='" + passcode + '\'' +
                '}';
    }
}
