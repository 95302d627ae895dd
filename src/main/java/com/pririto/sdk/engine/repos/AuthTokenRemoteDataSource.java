/*
 * Requests auth tokens from the login endpoint, sending the request body with the client headers
 * from RemoteDataSource and handing the reply to VenueNetworkCallback.
 */
package com.pririto.sdk.engine.repos;

import com.pririto.sdk.engine.network.RetrofitInstance;

import retrofit2.Call;

/**
 * Use this backend data source to retrieve an auth token from the login endpoint.
 */
public class AuthTokenRemoteDataSource extends RemoteDataSource {

    @Override
    public final void fetch(Object request, DataCallback cb) {
        AuthTokenRequest data = (AuthTokenRequest) request;
        // currentCall stays set until VenueNetworkCallback clears it, so a second fetch meanwhile
        // fails at once with code -1 and sends nothing.
        if (currentCall != null && currentCall.isExecuted()) {
            cb.onError("AuthToken fetch already started. Try again later.", null, -1);
        }
        else {
            currentCall = (Call<Object>) (Call) RetrofitInstance.getAuthTokenAPI().getTokens(getUserAgentDetails(),
                    getProductDetails(), getClientVersion(), getSdkVersion(), getUuid(), data);
            currentCall.enqueue(new VenueNetworkCallback(this, (FetchCallback) cb));
        }
    }
}
