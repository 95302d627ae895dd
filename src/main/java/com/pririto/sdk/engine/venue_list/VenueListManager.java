/*
 * Contract for serving venue list requests, each answered through its non-null callback, plus a
 * teardown hook.
 */
package com.pririto.sdk.engine.venue_list;

import androidx.annotation.NonNull;

import com.pririto.sdk.api.VenueListCallback;
import com.pririto.sdk.api.VenueListRequest;

public interface VenueListManager {
    void onVenueListRequest(@NonNull VenueListRequest request, @NonNull VenueListCallback venueCallback);
    void teardown();
}
