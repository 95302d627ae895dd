package com.pririto.sdk.engine.repos;

import com.pririto.sdk.engine.network.RetrofitInstance;

import retrofit2.Call;

/**
 * Use this backend data source to retrieve remote data from a server.
 */
public class VenueNetworkRemoteDataSource extends RemoteDataSource {

    /**
     * Network call to retrieve venue network data.
     *
     * @param request {@link VenueNetworkRequest} for backend
     * @param cb callback object used to notify success or error
     */
    @Override
    public final void fetch(Object request, DataCallback cb) {
        VenueNetworkRequest data = (VenueNetworkRequest) request;
        // Only one call at a time per data source: once currentCall has run, every later fetch is
        // rejected with onError.
        if (currentCall != null && currentCall.isExecuted()) {
            cb.onError("VenueNetwork fetch already started. Try again later.", null, -1);
        }
        else {
            // The token gets a Bearer prefix, and a null token becomes "Bearer null".
            currentCall = (Call<Object>) (Call) RetrofitInstance.getVenueNetworkAPI().getVenueNetwork(data.getVenueId(),
                    "Bearer " + data.getToken(), getUserAgentDetails(), getProductDetails(), getClientVersion(),
                    getSdkVersion(), getUuid());
            // The callback must be a FetchCallback, or this cast throws ClassCastException.
            currentCall.enqueue(new VenueNetworkCallback(this, (FetchCallback) cb));
        }
    }
}
