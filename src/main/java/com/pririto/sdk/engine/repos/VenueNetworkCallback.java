/*
 * Ends each remote call of a data source: frees its currentCall slot and turns the Retrofit reply
 * into one onSuccess or onError call.
 */
package com.pririto.sdk.engine.repos;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a remote call's result to the fetch callback and frees its data source for the next
 * fetch.
 */
public class VenueNetworkCallback implements Callback<Object> {
    public final RemoteDataSource owner;
    public final FetchCallback cb;

    public VenueNetworkCallback(RemoteDataSource owner, FetchCallback cb) {
        this.owner = owner;
        this.cb = cb;
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        // Cleared before the callback runs, so a fetch started from the callback is not refused as
        // already running.
        owner.currentCall = null;
        // A successful status with a null body also takes the error path; a 204 reply gives "HTTP
        // 204 ..." with code 204.
        if (response.isSuccessful() && response.body() != null) {
            cb.onSuccess(response.body());
        } else {
            cb.onError("HTTP " + response.code() + " " + response.message(), null, response.code());
        }
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        owner.currentCall = null;
        // String.valueOf turns a null message into "null"; transport failures carry code -1.
        cb.onError(String.valueOf(t.getMessage()), t, -1);
    }
}
