package com.pririto.sdk.engine.repos;

/**
 * Object/Container class representing a venue network request: the token and the venue id.
 */
public class VenueNetworkRequest {
    public final String token;
    public final String venueId;

    public VenueNetworkRequest(String token, String venueId) {
        this.token = token;
        this.venueId = venueId;
    }

    public String getToken() {
        return token;
    }

    public String getVenueId() {
        return venueId;
    }
}
