package com.pritelor.library.feature.discover.data.remote.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * The Discover service: one sequence (screen) of an event. With the ETag of the cached copy the
 * server answers 304 when nothing changed.
 */
interface DiscoverApi {
    @GET("{clusterGroup}/apps/{appCode}/events/{eventCode}/discover/{sequenceId}")
    suspend fun get(
        @Path("clusterGroup") clusterGroup: String,
        @Path("appCode") appCode: String?,
        @Path("eventCode") eventCode: String,
        @Path("sequenceId") sequenceId: String,
        @Header("If-None-Match") etag: String?,
    ): Response<DiscoverApiResponse>
}
