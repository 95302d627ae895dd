package com.pririto.sdk.api;

import androidx.annotation.NonNull;

import com.pririto.sdk.api.models.Venue;

import java.util.List;

/**
 * An interface that is used to fetch the venue lists upon success or errors during
 * the venue fetching process.
 */
public interface VenueListCallback {

    /**
     * The callback that is called when a list of venues have been fetched.
     * @param venueList - the list of venues returned from the call to fetch the list of venues.
     */
    void onSuccess(@NonNull List<Venue> venueList);

    /**
     * The callback method that is called when the retrieval of the venue list could
     * not be successful. See {@link VenueListError} for details.
     *
     * @param e venue list error TYPE.
     */
    void onError(@NonNull VenueListError e);
}
