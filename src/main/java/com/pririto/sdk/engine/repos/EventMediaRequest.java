package com.pririto.sdk.engine.repos;

/**
 * Object/Container class representing an EventMedia request for retrieving the data from
 * {@link EventMediaInternal}.
 */
public class EventMediaRequest {
    public String authToken;
    public String venueId;

    /**
     * Constructor for object request
     * @param authToken authentication token
     * @param venueId unique venue id
     */
    public EventMediaRequest(String authToken, String venueId) {
        // The fields are set through the setters, so either one can be changed later on the same
        // request object.
        this.setAuthToken(authToken);
        this.setVenueId(venueId);
    }

    /**
     * Method to get authentication token
     * @return String
     */
    public String getAuthToken() {
        return this.authToken;
    }

    /**
     * Method to get venue id
     * @return String
     */
    public String getVenueId() {
        return this.venueId;
    }

    /**
     * Set authentication token
     *
     * @param authToken for authentication on the request
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Set venue id
     * @param venueId unique id
     */
    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }
}
