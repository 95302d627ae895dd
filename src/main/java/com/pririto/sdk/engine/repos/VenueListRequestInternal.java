package com.pririto.sdk.engine.repos;

import com.pririto.sdk.api.VenueListRequest;

/**
 * Object/Container class representing an Venue list request for retrieving the data from
 * {@link VenueInternal}.
 */
public class VenueListRequestInternal {
    /**
     * Both fields are final, but the request data object itself can still be changed by whoever
     * holds it.
     */
    public final String token;
    public final VenueListRequest data;

    /**
     * Constructor for object request
     */
    public VenueListRequestInternal(String token, VenueListRequest data) {
        this.token = token;
        this.data = data;
    }

    /**
     * Method to get request data
     * @return request data
     */
    public VenueListRequest getData() {
        return this.data;
    }

    /**
     * Method to get token
     * @return token
     */
    public String getToken() {
        return this.token;
    }
}
