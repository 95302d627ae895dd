/*
 * Declares the proxy's Retrofit endpoints. Most paths start with the API version and the event
 * code. Calls made for a user pass the SSO id and token as query parameters, not as headers. Every
 * call returns Response, so an HTTP error does not throw: callers check the status and read the
 * error body themselves.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.auth.data.response.ProxyAuthResponse
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.meeting.ProxyMeetingResponse
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import com.pritelor.proxy.sessionstatus.ProxySessionStatusResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The customer proxy's REST API: sign-in, favourites, meetings, recommendations, session status,
 * registrations and contact requests, per API [version] and event code. Calls for a signed-in
 * user carry its SSO id and token as query parameters.
 */
internal interface ProxyApi {

    /**
     * Credentials travel in the JSON body, not in the URL; the SSO id and token come back in the
     * response.
     */
    @POST("{version}/{eventCode}/login")
    suspend fun login(
        @Path("version") version: String,
        @Path("eventCode") eventCode: String,
        @Body body: ProxyAuthRequestBody
    ): Response<ProxyAuthResponse>

    /**
     * The only path without an API version; the event code follows the resource name.
     */
    @POST("contact_request/{eventCode}")
    suspend fun submitContactMe(
        @Body request: ProxySubmitContactMeRequest,
        @Path("eventCode") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String
    ): Response<ProxySubmitContactMeResponse>

    /**
     * Reads the signed-in user's meetings; the parameter names differ from the other calls, but
     * the query keys are the same.
     */
    @GET("{version}/{eventCode}/meetings")
    suspend fun getMeetings(
        @Path("version") apiVersion: String,
        @Path("eventCode") eventCode: String,
        @Query("sso_id") ssoUserId: String,
        @Query("sso_token") ssoToken: String
    ): Response<ProxyMeetingResponse>

    /**
     * Sends changed favourites in the body while the query carries the SSO pair.
     */
    @POST("{version}/{eventCode}/favorites")
    suspend fun syncFavorites(
        @Path("version") version: String,
        @Path("eventCode") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
        @Body body: ProxyFavsRequestBody
    ): Response<ProxyFavsResponse>

    /**
     * Both type and subtype are always sent as query parameters.
     */
    @GET("{version}/{eventCode}/recommendations")
    suspend fun getRecommendations(
        @Path("version") version: String,
        @Path("eventCode") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
        @Query("type") requestType: String,
        @Query("subtype") requestSubtype: String
    ): Response<ProxyRecommendationsResponse>

    /**
     * Needs no user session. Retrofit omits a null query value, so debug_date is sent only when a
     * date is given.
     */
    @GET("{version}/{eventCode}/session_status")
    suspend fun getSessionStatuses(
        @Path("version") version: String,
        @Path("eventCode") eventCode: String,
        @Query("debug_date") debugDate: String?
    ): Response<ProxySessionStatusResponse>

    /**
     * Reads every registration the user holds.
     */
    @GET("{version}/{eventCode}/registrations")
    suspend fun getRegistrations(
        @Path("version") version: String,
        @Path("eventCode") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String
    ): Response<ProxyRegistrationGetResponse>

    /**
     * [action] is register or cancel.
     */
    @PUT("{version}/{eventCode}/registrations/{action}")
    suspend fun putRegistration(
        @Path("version") version: String,
        @Path("eventCode") eventCode: String,
        @Path("action") action: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
        @Body data: ProxyRegistrationRequest
    ): Response<ProxyRegistrationResponse>

    /**
     * A fixed path segment, so this call is not routed through putRegistration's action segment.
     */
    @POST("{version}/{eventCode}/registrations/dropswap")
    suspend fun dropAndSwapRegistrations(
        @Path("version") version: String,
        @Path("eventCode") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
        @Body data: ProxyRegistrationDropSwapRequest
    ): Response<ProxyRegistrationDropSwapResponse>
}
