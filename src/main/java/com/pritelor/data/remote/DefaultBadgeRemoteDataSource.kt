/*
 * Each call reads the app info and refuses to run without a cluster group and an event code. It
 * then calls the badge API with those, the app code, the platform "android" and the device id. A
 * non-success status becomes an Error, parsed from the error body or else a generic one with the
 * HTTP status. A success without data becomes Empty, and data becomes Data. Any exception inside
 * the call, including one while parsing the error body, becomes an Error that carries it.
 */
package com.pritelor.data.remote

import com.pritelor.config.ConnectConfig
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.pritelor.data.model.BadgeDTO
import com.pritelor.data.model.BadgeSeedDTO
import com.pritelor.data.remote.api.badge.BadgeApi
import com.pritelor.data.remote.api.badge.BadgeApiError
import com.pritelor.data.remote.api.connect.ConnectHeaderInterceptor
import com.pritelor.domain.model.BadgeResponse
import com.pritelor.domain.model.BadgeSeedResponse
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.http.okhttp.accessToken
import com.pritelor.core.http.okhttp.tokenRefresh
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.time.ZonedDateTime

/**
 * The Connect service's mbadge calls for the signed-in attendee, over the same client the contact
 * calls use (the attendee's bearer token).
 */
open class DefaultBadgeRemoteDataSource(
    private val config: ConnectConfig,
    private val appInfoProvider: AppInfoProvider,
    private val userManager: UserManager,
    private val okHttpClientBuilder: OkHttpClient.Builder = EbOkHttp.Builder()
        .certificatePinner()
        .appInfo(appInfoProvider)
        .accessToken(userManager)
        .tokenRefresh(userManager, appInfoProvider)
        .builder()
        .addInterceptor(ConnectHeaderInterceptor(userManager))
) : BadgeRemoteDataSource {

    /**
     * Built on first use, so the client builder and the base URL are read then, not at
     * construction.
     */
    private val api: BadgeApi by lazy {
        Retrofit.Builder()
            .client(okHttpClientBuilder.build())
            .baseUrl(config.connectServiceBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(BadgeApi::class.java)
    }

    override suspend fun getBadge(): BadgeResponse {
        val appInfo = appInfoProvider.getAppInfo()
        val clusterGroup = appInfo.clusterGroup
        val eventCode = appInfo.eventCode
        // A null or empty cluster group or event code returns an Error without any network call.
        if (clusterGroup.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
            return BadgeResponse.Error(title = "Cluster or event code cannot be null or empty")
        }
        return try {
            // A missing app code or device id is sent as "".
            val response = api.getBadge(clusterGroup, appInfo.appCode ?: "", eventCode, PLATFORM, appInfo.deviceId ?: "", appInfo.deviceId ?: "")
            val data = response.body()?.data
            // In the Data branch an empty expiry gives null, and a malformed one throws and ends
            // in the catch; the DTO's serial keeps its default.
            when {
                // For example, a 401 whose body parses to title "x" with no status gives
                // Error("x", code or "", 401, detail or an empty list); a null body, or one that
                // parses to null, gives the generic Error with status 401.
                !response.isSuccessful -> response.errorBody()?.error(response.code()) { t, c, s, d -> BadgeResponse.Error(t, c, s, d) }
                    ?: BadgeResponse.Error(title = "There was an error when fetching data from the remote", status = response.code())
                // A successful response with no body or no data is Empty, not an error.
                data == null -> BadgeResponse.Empty
                else -> BadgeResponse.Data(
                    BadgeDTO(
                        jwt = data.jwt,
                        expiryAt = data.expiryAt.takeIf { it.isNotEmpty() }?.let { ZonedDateTime.parse(it) },
                        tsRefresh = data.tsRefresh,
                        status = data.status
                    )
                )
            }
        } catch (e: Exception) {
            BadgeResponse.Error(title = "An unexpected error occurred", error = e)
        }
    }

    /**
     * Follows the same steps as getBadge, but for the seed and its OTP period.
     */
    override suspend fun getBadgeSeed(): BadgeSeedResponse {
        val appInfo = appInfoProvider.getAppInfo()
        val clusterGroup = appInfo.clusterGroup
        val eventCode = appInfo.eventCode
        if (clusterGroup.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
            return BadgeSeedResponse.Error(title = "Cluster or event code cannot be null or empty")
        }
        return try {
            val response = api.getBadgeSeed(clusterGroup, appInfo.appCode ?: "", eventCode, PLATFORM, appInfo.deviceId ?: "", appInfo.deviceId ?: "")
            val data = response.body()?.data
            when {
                !response.isSuccessful -> response.errorBody()?.error(response.code()) { t, c, s, d -> BadgeSeedResponse.Error(t, c, s, d) }
                    ?: BadgeSeedResponse.Error(title = "There was an error when fetching data from the remote", status = response.code())
                data == null -> BadgeSeedResponse.Empty
                else -> BadgeSeedResponse.Data(BadgeSeedDTO(seed = data.seed, otpRefresh = data.otpRefresh))
            }
        } catch (e: Exception) {
            BadgeSeedResponse.Error(title = "An unexpected error occurred", error = e)
        }
    }

    /**
     * Reads the whole error body as a string, which consumes it, and parses it with a newly built
     * Moshi adapter. The response's own status is used when the body has none, a missing title or
     * code becomes "", and a missing detail becomes an empty list. Malformed JSON throws.
     */
    private fun <T> ResponseBody.error(status: Int, make: (String, String, Int, List<Map<String, Any>>) -> T): T? =
        Moshi.Builder().build().adapter(BadgeApiError::class.java).fromJson(string())?.let {
            make(it.title.orEmpty(), it.code.orEmpty(), it.status ?: status, it.detail ?: emptyList())
        }

    private companion object {
        const val PLATFORM = "android"
    }
}
