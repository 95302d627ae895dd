package com.pritelor.library.feature.today.data

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The Today image feed of an event: the greeting images by time of day.
 */
internal interface TodayImageApi {
    @GET("{clusterGroup}/apps/{appCode}/events/{eventCode}/today/images")
    suspend fun images(
        @Path("clusterGroup") clusterGroup: String,
        @Path("appCode") appCode: String?,
        @Path("eventCode") eventCode: String,
    ): Response<TodayImageResponse>
}
