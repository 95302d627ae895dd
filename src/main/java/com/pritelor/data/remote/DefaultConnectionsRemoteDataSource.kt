/*
 * Fetches, posts and updates attendee connections against a remote service through Retrofit,
 * turning each HTTP result into a ConnectionResponse or a Boolean. Each of the three calls reads
 * app code, cluster group and event code from the app info, and stops early if cluster group or
 * event code is missing. getConnections sends the stored ETag and the last data version.
 * handleResponse then records the new ETag, the data version and the sync time. Login and logout
 * bus events clear the stored ETag on the IO scope, and login also blanks the data version.
 */
package com.pritelor.data.remote

import com.pritelor.config.ConnectConfig
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.http.okhttp.accessToken
import com.pritelor.core.http.okhttp.tokenRefresh
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.user.UserManager
import com.pritelor.data.ConnectionTransformer
import com.pritelor.data.ContactTransformer
import com.pritelor.data.local.EtagPersistence
import com.pritelor.data.local.PrefEtagPersistence
import com.pritelor.data.model.ConnectionDTO
import com.pritelor.data.remote.api.ConnectionApiResponse
import com.pritelor.data.remote.api.ConnectionErrorResponse
import com.pritelor.data.remote.api.connect.ConnectApi
import com.pritelor.data.remote.api.connect.ConnectHeaderInterceptor
import com.pritelor.domain.model.ConnectionResponse
import com.squareup.moshi.Moshi
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.Sync
import com.selbero.azimov.util.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Default arguments build the OkHttp client with certificate pinning, app info, access token,
 * token refresh and the connect header interceptor; tests or callers can inject each part instead.
 */
class DefaultConnectionsRemoteDataSource(
    private val config: ConnectConfig,
    private val appInfoProvider: AppInfoProvider,
    private val userManager: UserManager,
    private val contactTransformer: ContactTransformer = ContactTransformer(),
    private val connectionTransformer: ConnectionTransformer = ConnectionTransformer(
        ContactTransformer()
    ),
    private val etagPersistence: EtagPersistence = PrefEtagPersistence(),
    private val okHttpClientBuilder: OkHttpClient.Builder =
        EbOkHttp.Builder()
            .certificatePinner()
            .appInfo(appInfoProvider)
            .accessToken(userManager)
            .tokenRefresh(userManager, appInfoProvider)
            .builder()
            .addInterceptor(ConnectHeaderInterceptor(userManager)),
    private val coroutineScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO)
) : ConnectionsRemoteDataSource {

    /**
     * Lazy, so the OkHttp client is built and the base URL is read on the first request rather
     * than at construction.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .client(okHttpClientBuilder.build())
            .baseUrl(config.connectServiceBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    init {
        Util.runOnUiThread {
            BusProvider.register(this@DefaultConnectionsRemoteDataSource)
        }
    }

    override suspend fun getConnections(): ConnectionResponse {
        val appInfo = appInfoProvider.getAppInfo()
        val cluster = appInfo.appCode
        val client = appInfo.clusterGroup
        val event = appInfo.eventCode
        // The stored ETag is sent as versionHash so the server can reply 304 when nothing changed.
        val etag = etagPersistence.getEtag("com.pritelor.library.feature.magicbadge.connections.etag")
        // Checked before any network work; an empty app code is not checked here and is passed
        // through as is.
        if (client.isNullOrEmpty() || event.isNullOrEmpty()) {
            return ConnectionResponse.Error(title = "Cluster or event code cannot be null or empty")
        }
        try {
            // A blank stored version, such as the empty string written on login, becomes null: ""
            // gives null, while a non-blank stored string is sent unchanged.
            val lastSyncVersion = (Sync.get(CONNECTIONS_DATA_VERSION, "") as? String)?.takeIf { it.isNotBlank() }
            return retrofit.create(ConnectApi::class.java)
                .getConnections(
                    cluster = client,
                    appCode = cluster,
                    eventCode = event,
                    versionHash = etag,
                    dataVersion = lastSyncVersion
                )
                .handleResponse()
        } catch (e: Exception) {
            // Catches failures from the call and also from handleResponse, including error-body
            // parsing, and keeps the exception in the result.
            return ConnectionResponse.Error(title = "An unexpected error occurred", error = e)
        }
    }

    override suspend fun postConnections(connections: List<ConnectionDTO>): ConnectionResponse {
        val appInfo = appInfoProvider.getAppInfo()
        val cluster = appInfo.appCode
        val client = appInfo.clusterGroup
        val event = appInfo.eventCode
        if (client.isNullOrEmpty() || event.isNullOrEmpty()) {
            return ConnectionResponse.Error(title = "Cluster or event code cannot be null or empty")
        }
        try {
            val response = retrofit.create(ConnectApi::class.java)
                .postConnections(
                    cluster = client,
                    appCode = cluster,
                    eventCode = event,
                    body = connectionTransformer.toConnectionJwtApiRequest(connections)
                )
            // Success carries no payload; the caller gets an empty Data.
            return if (response.isSuccessful) {
                ConnectionResponse.Data()
            } else {
                // Uses the first structured API error when an error body exists, else a generic
                // title.
                response.errorBody()?.getApiError() ?: ConnectionResponse.Error(title = "There was an error posting the connection")
            }
        } catch (e: Exception) {
            // Unlike getConnections, the caught exception is not attached to the result.
            return ConnectionResponse.Error(title = "There was an error posting the connection")
        }
    }

    override suspend fun updateStatus(connections: List<ConnectionDTO>): Boolean {
        val appInfo = appInfoProvider.getAppInfo()
        val cluster = appInfo.appCode
        val client = appInfo.clusterGroup
        val event = appInfo.eventCode
        // Missing identifiers are reported only as false, with no reason given.
        if (client.isNullOrEmpty()) return false
        if (event.isNullOrEmpty()) return false
        try {
            val response = retrofit.create(ConnectApi::class.java)
                .updateStatus(
                    cluster = client,
                    appCode = cluster,
                    eventCode = event,
                    body = connectionTransformer.toConnectionStatusApiRequest(connections)
                )
            return response.isSuccessful
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Clears the ETag off the caller's thread so the next fetch after logout is not conditional.
     */
    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.OnAttendeeLogout) {
        coroutineScope.launch {
            etagPersistence.clearEtag("com.pritelor.library.feature.magicbadge.connections.etag")
        }
    }

    /**
     * Clears both the ETag and the data version, so the first fetch after login sends neither.
     */
    @Subscribe
    fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
        coroutineScope.launch {
            etagPersistence.clearEtag("com.pritelor.library.feature.magicbadge.connections.etag")
            Sync.put(CONNECTIONS_DATA_VERSION, "")
        }
    }

    private suspend fun Response<ConnectionApiResponse>.handleResponse(): ConnectionResponse {
        // Tested before isSuccessful because Retrofit counts only 200–299 as successful, so a 304
        // would otherwise fall into the error branch; only the sync time is refreshed.
        if (code() == 304) {
            Sync.put("PREF_CONNECTIONS_LAST_SYNC_TIME", System.currentTimeMillis())
            return ConnectionResponse.NotModified
        } else if (isSuccessful) {
            // A 2xx reply without data returns an error before any ETag, version or sync time is
            // saved.
            val data = body()?.data ?: return ConnectionResponse.Error(title = "Empty response data")
            // OkHttp header lookup ignores case; if the header is absent, the previously stored
            // ETag is kept.
            val newTag = raw().headers[ETAG]
            newTag?.let {
                etagPersistence.saveEtag("com.pritelor.library.feature.magicbadge.connections.etag", it)
            }
            // Saved so the next getConnections sends it as dataVersion.
            Sync.put(CONNECTIONS_DATA_VERSION, data.dataVersion)
            // Update last sync time
            Sync.put("PREF_CONNECTIONS_LAST_SYNC_TIME", System.currentTimeMillis())

            return ConnectionResponse.Data(
                connections = connectionTransformer.toConnectionDtoListFromRemote(data),
                contactsMap = contactTransformer.toContactDetailsDtoMapFromRemote(data)
            )
        } else {
            return errorBody()?.getApiError()
                ?: ConnectionResponse.Error(title = "There was an error when fetching data from the remote")
        }
    }

    /**
     * string() consumes the body, so it can be read only once; only the first listed error is
     * used, and a missing status becomes 0.
     */
    private fun ResponseBody.getApiError(): ConnectionResponse.Error {
        val adapter = Moshi.Builder()
            .build().adapter(ConnectionErrorResponse::class.java)
        val response = adapter.fromJson(string())
        val apiError = response?.errors?.firstOrNull()

        return if (apiError != null) {
            ConnectionResponse.Error(
                title = apiError.title.orEmpty(),
                code = apiError.code.orEmpty(),
                status = apiError.status ?: 0,
                detail = apiError.detail.orEmpty()
            )
        } else {
            ConnectionResponse.Error(title = "An unexpected error occurred")
        }
    }

    /**
     * CONNECTIONS_DATA_VERSION is the Sync key shared by the fetch, the response handler and the
     * login reset.
     */
    companion object {
        private const val CONNECTIONS_DATA_VERSION =
            "magic_badge_connections_data_version"
        private const val ETAG = "etag"
    }
}
