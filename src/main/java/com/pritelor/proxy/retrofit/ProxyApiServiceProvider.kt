/*
 * Builds one Retrofit client for the proxy and supplies the values each call carries. The client
 * is created on first use from `baseUrl()`, which picks the proxy URL, or the CDN URL, or the
 * cluster group's entry when the setting is a JSON object. `createService` and
 * `errorResponseParser` share that client, so its URL and error interceptor stay fixed from then
 * on. `getConfigInfo` reads the event code and the SSO id and token each time it is called. The
 * two refresh methods sign in again through the attendee API's refresh service before calls: one
 * blocks the thread and the other suspends.
 */
package com.pritelor.proxy.retrofit

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.proxy.config.ProxyConfig
import com.pritelor.proxy.data.MissingClusterGroupException
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.AttendeeApiWithExternalAuth
import com.selbero.azimov.services.Sync
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.resume

/**
 * Builds the [ProxyApi] client for the configured proxy and hands out what each call carries.
 * [forceCdn] sends the calls to the proxy's CDN URL when one is set; [useSsoAuth] makes the config
 * info require a signed-in SSO user; [throwOnHttpError] turns HTTP error answers into
 * [ProxyHttpErrorException].
 */
open class ProxyApiServiceProvider @JvmOverloads constructor(
    private val proxyConfig: ProxyConfig = ProxyConfig(),
    private val appInfo: AppInfoProvider = Product.getInstance().getAppComponent(AppInfoProvider::class.java),
    private val forceCdn: Boolean = false,
    private val useSsoAuth: Boolean = false,
    private val throwOnHttpError: Boolean = false
) {

    /**
     * Built on the first read by `createService` or `errorResponseParser`, so exceptions from
     * `baseUrl()` surface there; later changes to the proxy config do not reach this instance.
     */
    private val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder().apply {
            if (throwOnHttpError) {
                // Added only with `throwOnHttpError`; without it, non-2xx responses reach Retrofit
                // unchanged.
                addInterceptor { chain ->
                    val request = chain.request()
                    val response = chain.proceed(request)
                    if (!response.isSuccessful) {
                        // `body.string()` consumes the body, so its text is kept in `message` and
                        // a new body is made from it for `Response.error`.
                        val body = response.body
                        val message = body?.string().orEmpty()
                        // The fallback message is the body's JSON "msg" field, or else the HTTP
                        // reason phrase; e.g. a 403 with body {"msg":"Closed"} gives "Closed", and
                        // a plain-text body gives `response.message`.
                        throw ProxyHttpErrorException(
                            requestUrl = request.url.toString(),
                            errorCode = response.code.toString(),
                            writeMethod = request.method,
                            fallbackErrorMessage = errorMessage(message) ?: response.message,
                            response = Response.error<Any>(
                                okhttp3.ResponseBody.create(body?.contentType(), message), response
                            )
                        )
                    }
                    response
                }
            }
        }.build()
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
    }

    /**
     * Uses the same lazily built Retrofit instance as `createService`.
     */
    internal val errorResponseParser: ErrorResponseParser by lazy { DefaultErrorResponseParser(retrofit) }

    /**
     * @throws ProxyConfigurationException when the event code or, with [useSsoAuth], the SSO user
     * is missing
     */
    fun getConfigInfo(): ProxyApiConfigInfo {
        // A null or empty event code throws before the SSO values are read.
        val eventCode = appInfo.getAppInfo().eventCode
        if (eventCode.isNullOrEmpty()) throw ProxyConfigurationException("No event code")
        val ssoId = Sync.get(Sync.PREF_EXTER_USER_ID, "") as String
        val ssoToken = Sync.get(Sync.PREF_EXTER_TOKEN, "") as String
        // Without `useSsoAuth`, a signed-out user is passed on with "" for the id and the token.
        if (useSsoAuth && (ssoId.isEmpty() || ssoToken.isEmpty())) {
            throw ProxyConfigurationException("No SSO user signed in")
        }
        return ProxyApiConfigInfo(proxyConfig.apiVersion(), eventCode, ssoId, ssoToken)
    }

    /**
     * Each call makes a new service proxy over the shared client.
     */
    internal fun createService(): ProxyApi = retrofit.create(ProxyApi::class.java)

    /**
     * True only when both the stored SSO id and the token are non-empty.
     */
    fun isAuthenticated(): Boolean =
        (Sync.get(Sync.PREF_EXTER_USER_ID, "") as String).isNotEmpty() &&
            (Sync.get(Sync.PREF_EXTER_TOKEN, "") as String).isNotEmpty()

    /** Signs in again with the stored credentials when the sign-in service says so; blocks. */
    fun refreshIfNeeded() {
        // Returns at once when the API is not the external-auth kind or says no refresh is needed.
        val api = AttendeeApi.getInstance() as? AttendeeApiWithExternalAuth ?: return
        if (!api.needsRefresh()) return
        // The latch holds the calling thread until the refresh callback counts it down.
        val latch = CountDownLatch(1)
        api.refreshService.synchronizedRefresh { latch.countDown() }
        latch.await()
    }

    suspend fun refreshIfNeededSuspended() {
        val api = AttendeeApi.getInstance() as? AttendeeApiWithExternalAuth ?: return
        if (!api.needsRefresh()) return
        // The `isActive` check skips resuming once the coroutine is cancelled or already resumed,
        // so a repeated callback does not resume it twice.
        suspendCancellableCoroutine { continuation ->
            api.refreshService.synchronizedRefresh { if (continuation.isActive) continuation.resume(Unit) }
        }
    }

    /**
     * The proxy URL (or the CDN URL with [forceCdn]); when it is a JSON object, the URL of the
     * app's cluster group.
     */
    private fun baseUrl(): String {
        // The CDN URL is used only when `forceCdn` is set and that URL is non-empty; otherwise the
        // proxy URL is used.
        val configured = if (forceCdn && proxyConfig.proxyCdnUrl().isNotEmpty()) {
            proxyConfig.proxyCdnUrl()
        } else {
            proxyConfig.proxyUrl()
        }
        if (configured.isEmpty()) throw ProxyConfigurationException("No proxy URL")
        // A value starting with "{" (after leading whitespace) is read as a JSON object keyed by
        // cluster group; e.g. {"eu":"x"} with group "eu" gives "x". An unknown group, an empty
        // entry or malformed JSON throws `MissingClusterGroupException`.
        val url = if (configured.trimStart().startsWith("{")) {
            val clusterGroup = appInfo.getAppInfo().clusterGroup ?: ""
            try {
                JSONObject(configured).optString(clusterGroup).ifEmpty { null }
            } catch (e: JSONException) {
                null
            } ?: throw MissingClusterGroupException("No proxy URL for cluster group '$clusterGroup'")
        } else {
            configured
        }
        // Retrofit requires a base URL that ends in "/"; e.g. "x" becomes "x/".
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * Null for a non-JSON body or for a missing or empty "msg".
     */
    private fun errorMessage(body: String): String? = try {
        JSONObject(body).optString("msg").ifEmpty { null }
    } catch (e: JSONException) {
        null
    }
}
