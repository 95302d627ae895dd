/*
 * Declares the suspending HTTP calls for connections and the user's profile, each scoped by
 * cluster, app code and event code path segments. The connections path serves GET to list, POST to
 * add and PUT to change status. The profile path has GET and POST, plus a photo sub-path. Every
 * call returns a Retrofit Response, so non-2xx statuses reach the caller as values rather than as
 * thrown exceptions.
 */
package com.pritelor.data.remote.api.connect

import com.pritelor.data.remote.api.ConnectionApiResponse
import com.pritelor.data.remote.api.ConnectionJwtApiRequest
import com.pritelor.data.remote.api.ConnectionStatusApiRequest
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ConnectApi {

    companion object {
        /**
         * Standard HTTP conditional-request header; both GET calls put the caller's versionHash in
         * it.
         */
        private const val IF_NONE_MATCH = "If-None-Match"
    }

    @GET("/v1/{cluster}/{appCode}/{eventCode}/connections")
    suspend fun getConnections(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String?,
        @Path("eventCode") eventCode: String,
        @Query("data_version") dataVersion: String?,
        @Header(IF_NONE_MATCH) versionHash: String
    ): Response<ConnectionApiResponse>

    @GET("/v1/{cluster}/{appCode}/{eventCode}/profile")
    suspend fun getProfile(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String?,
        @Path("eventCode") eventCode: String,
        @Header(IF_NONE_MATCH) versionHash: String,
    ): Response<ContactApiResponse>

    @PUT("/v1/{cluster}/{appCode}/{eventCode}/connections")
    suspend fun updateStatus(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String?,
        @Path("eventCode") eventCode: String,
        @Body body: ConnectionStatusApiRequest,
    ): Response<Unit>

    @POST("/v1/{cluster}/{appCode}/{eventCode}/connections")
    suspend fun postConnections(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String?,
        @Path("eventCode") eventCode: String,
        @Body body: ConnectionJwtApiRequest
    ): Response<ConnectionApiResponse>

    @POST("/v1/{cluster}/{appCode}/{eventCode}/profile")
    suspend fun postProfile(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String?,
        @Path("eventCode") eventCode: String,
        @Body body: ContactDetailsApiRequest
    ): Response<ContactApiResponse>

    /**
     * The body is sent exactly as the caller built it, so its media type, such as multipart or an
     * image type, must be set on the RequestBody.
     */
    @POST("/v1/{cluster}/{appCode}/{eventCode}/profile/photo")
    suspend fun postProfilePhoto(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String?,
        @Path("eventCode") eventCode: String,
        @Body body: RequestBody,
    ): Response<ContactApiResponse>

}
