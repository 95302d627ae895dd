/*
 * Declares a GET for one venue's event media. venueId fills the path, so "abc" requests
 * venues/abc/event_media under the base URL, and a null venueId makes Retrofit throw before
 * anything is sent.
 */
package com.pririto.sdk.engine.network;

import com.pririto.sdk.engine.models.event.EventMediaInternal;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface EventMediaAPI {

    @GET("venues/{venueId}/event_media")
    Call<EventMediaInternal> getEventMedia(
        @Path("venueId") String venueId,
        @Header("Authorization") String authToken,
        @Header("MHClient-User-Agent") String userAgent,
        @Header("MHClient-Product") String product,
        @Header("MHClient-Version") String version,
        @Header("MHClient-SDK-Version") String sdkVersion,
        @Header("MHClient-UUID") String clientUuid
    );
}
