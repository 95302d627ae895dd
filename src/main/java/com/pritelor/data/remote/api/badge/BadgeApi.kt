/*
 * Retrofit interface for two suspend GET calls that share the cluster/appCode/eventCode/mbadge
 * path and the same three headers; the seed call adds /seed and returns BadgeSeedApiResponse. Both
 * return Response, so HTTP error statuses come back as a Response to inspect rather than as thrown
 * exceptions.
 */
package com.pritelor.data.remote.api.badge

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface BadgeApi {
  @GET("/v1/{cluster}/{appCode}/{eventCode}/mbadge")
  suspend fun getBadge(
    @Path("cluster") cluster: String,
    @Path("appCode") appCode: String,
    @Path("eventCode") eventCode: String,
    @Header(X_EB_PLATFORM) platform: String,
    @Header(X_EB_DEVICE_ID) deviceId: String,
    @Header(X_EB_UA_ID) uaId: String,
  ): Response<BadgeApiResponse>

  @GET("/v1/{cluster}/{appCode}/{eventCode}/mbadge/seed")
  suspend fun getBadgeSeed(
    @Path("cluster") cluster: String,
    @Path("appCode") appCode: String,
    @Path("eventCode") eventCode: String,
    @Header(X_EB_PLATFORM) platform: String,
    @Header(X_EB_DEVICE_ID) deviceId: String,
    @Header(X_EB_UA_ID) uaId: String,
  ): Response<BadgeSeedApiResponse>

  /**
   * Header names stay private here, so callers supply only the values.
   */
  companion object {
    private const val X_EB_DEVICE_ID = "x-eb-deviceid"
    private const val X_EB_PLATFORM = "x-eb-platform"
    private const val X_EB_UA_ID = "x-eb-ua-id"
  }
}
