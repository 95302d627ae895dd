/*
 * Declares the GET for one venue's full detail at venues/{venueId}, sent with the same
 * authorization and client headers as the venue list call and parsed by Gson into a VenueNetwork.
 */
package com.pririto.sdk.engine.network;

import com.pririto.sdk.engine.models.venue.VenueNetwork;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface VenueNetworkAPI {

    @GET("venues/{venueId}")
    Call<VenueNetwork> getVenueNetwork(
            @Path("venueId") String venueId,
            @Header("Authorization") String authToken,
            @Header("MHClient-User-Agent") String userAgent,
            @Header("MHClient-Product") String product,
            @Header("MHClient-Version") String version,
            @Header("MHClient-SDK-Version") String sdkVersion,
            @Header("MHClient-UUID") String clientUuid
    );
}
