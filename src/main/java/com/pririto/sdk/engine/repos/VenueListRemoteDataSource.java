/*
 * Requests the venue list, passing the token and the filters of the wrapped VenueListRequest as
 * separate arguments, and hands the reply to VenueNetworkCallback.
 */
package com.pririto.sdk.engine.repos;

import com.pririto.sdk.api.VenueListRequest;
import com.pririto.sdk.engine.network.RetrofitInstance;

import retrofit2.Call;

/**
 * Use this backend data source to retrieve the venue list matching a request.
 */
public class VenueListRemoteDataSource extends RemoteDataSource {

    @Override
    public final void fetch(Object request, DataCallback cb) {
        // The request must be a VenueListRequestInternal; a different type fails with a
        // ClassCastException.
        VenueListRequestInternal internal = (VenueListRequestInternal) request;
        VenueListRequest data = internal.getData();
        if (currentCall != null && currentCall.isExecuted()) {
            cb.onError("VenueList fetch already started. Try again later.", null, -1);
        }
        else {
            // A null environment or coordinates pass null for those arguments instead of throwing;
            // an environment goes by its wire value, so DEVELOPMENT sends "development". Latitude
            // and longitude both come from the one coordinates object.
            currentCall = (Call<Object>) (Call) RetrofitInstance.getVenueListAPI().getVenueList(
                    "Bearer " + internal.getToken(), getUserAgentDetails(), getProductDetails(), getClientVersion(),
                    getSdkVersion(), getUuid(),
                    data.getEnvironment() == null ? null : data.getEnvironment().value,
                    data.getActiveVenuesOnly(),
                    data.getCoordinates() == null ? null : data.getCoordinates().getLatitude(),
                    data.getCoordinates() == null ? null : data.getCoordinates().getLongitude(),
                    data.getName(), data.getDescription(), data.getDeploymentType(), data.getRecordTime());
            currentCall.enqueue(new VenueNetworkCallback(this, (FetchCallback) cb));
        }
    }
}
