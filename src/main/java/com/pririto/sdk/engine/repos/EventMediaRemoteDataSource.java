/*
 * Requests the event media of one venue, sending the venue id and the token with the client
 * headers, and hands the reply to VenueNetworkCallback.
 */
package com.pririto.sdk.engine.repos;

import com.pririto.sdk.engine.network.RetrofitInstance;

import retrofit2.Call;

/**
 * Use this backend data source to retrieve the event media of a venue.
 */
public class EventMediaRemoteDataSource extends RemoteDataSource {

    @Override
    public final void fetch(Object request, DataCallback cb) {
        EventMediaRequest data = (EventMediaRequest) request;
        // A call still in flight makes this fetch fail at once with code -1.
        if (currentCall != null && currentCall.isExecuted()) {
            cb.onError("EventMedia fetch already started. Try again later.", null, -1);
        }
        else {
            // The token gets the Bearer scheme prefix; the raw Call cast lets the typed API call
            // fit currentCall.
            currentCall = (Call<Object>) (Call) RetrofitInstance.getEventMediaAPI().getEventMedia(data.getVenueId(),
                    "Bearer " + data.getAuthToken(), getUserAgentDetails(), getProductDetails(), getClientVersion(),
                    getSdkVersion(), getUuid());
            currentCall.enqueue(new VenueNetworkCallback(this, (FetchCallback) cb));
        }
    }
}
