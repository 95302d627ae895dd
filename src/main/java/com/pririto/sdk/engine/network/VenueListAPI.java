/*
 * Declares the venue list GET, which returns each venue as a VenueInternal. The filters are boxed
 * types or Strings, so a null argument drops that query parameter; for example, passing only
 * environment "test" and active true requests venues/?environment=test&active=true. deploymentType
 * is sent as a plain string, not the enum.
 */
package com.pririto.sdk.engine.network;

import com.pririto.sdk.engine.models.venue.VenueInternal;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface VenueListAPI {

    @GET("venues/")
    Call<List<VenueInternal>> getVenueList(
            @Header("Authorization") String authToken,
            @Header("MHClient-User-Agent") String userAgent,
            @Header("MHClient-Product") String product,
            @Header("MHClient-Version") String version,
            @Header("MHClient-SDK-Version") String sdkVersion,
            @Header("MHClient-UUID") String clientUuid,
            @Query("environment") String environment,
            @Query("active") Boolean active,
            @Query("latitude") Double latitude,
            @Query("longitude") Double longitude,
            @Query("name") String name,
            @Query("description") String description,
            @Query("deploymentType") String deploymentType,
            @Query("recordTime") Integer recordTime
    );
}
