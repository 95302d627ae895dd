/*
 * Fetches the cluster guide for an app code over HTTP and parses it with a lenient Moshi adapter.
 * It stores meta and app values on the AppInfoProvider and merges the featured, regular and
 * private cluster events into one list of EventDTOs. The request URL is built from the device
 * locale, and the PrefsCache is cleared before the provider values are written.
 */
package com.pritelor.multievent.data

import com.pritelor.core.http.UriCompat
import com.pritelor.core.http.json.ExtraAdapter
import com.pritelor.core.http.json.ZoneIdJsonAdapter
import com.pritelor.core.http.json.ZonedDateTimeJsonAdapter
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.selbero.azimov.message.EbApiEndpoint
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.util.Log
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit

open class DefaultEventApi @JvmOverloads constructor(
    private val appInfoProvider: AppInfoProvider,
    private val baseUrl: String = EbApiEndpoint.getBaseUrl(),
    private val okHttpClient: OkHttpClient = EbOkHttp.Builder()
        .certificatePinner()
        .connectionTimeOut(60, TimeUnit.SECONDS)
        .appInfo(appInfoProvider)
        .build()
) : EventApi {

    private val moshi: Moshi = Moshi.Builder()
        .add(ZonedDateTimeJsonAdapter())
        .add(ZoneIdJsonAdapter())
        .add(ExtraAdapter())
        .build()
    private val adapter: JsonAdapter<ClusterGuide> = ClusterGuideJsonAdapter(moshi).lenient()

    override suspend fun call(appCode: String): List<EventDTO> {
        // execute() blocks the calling thread even inside this suspend function, and use closes
        // the response whether parsing returns or throws.
        return okHttpClient.newCall(Request.Builder().url(buildUrl(appCode)).build()).execute().use { resp ->
            Log.i(TAG, "Called ${UriCompat.toSafeString(resp.request.url)}")

            val jsonResp = resp.body?.string()
            // A non-2xx status, or a missing or empty body, goes to the else branch and throws
            // with the HTTP status message.
            if (resp.isSuccessful && !jsonResp.isNullOrEmpty()) {
                val clusterResp = try {
                    adapter.fromJson(jsonResp)
                } catch (je: JSONException) {
                    Log.e(TAG, "An error occurred parsing the cluster call. Best to check the response.")
                    // A JSONException gives an empty guide. The call then returns an empty list,
                    // but it still clears the cache and sets every provider value below to null. A
                    // null result from fromJson throws instead.
                    ClusterGuide(emptyList(), emptyList(), emptyList(), emptyMap(), emptyMap())
                } ?: throw IllegalStateException("No valid cluster call was returned")

                // This runs only once a body has been parsed, so failed requests leave the cache
                // as it was.
                PrefsCache.getInstance().clearPrefsCache()

                appInfoProvider.setClusterGroup(clusterResp.meta["cluster_group"]?.toString())
                appInfoProvider.setClientCode(clusterResp.meta["client_code"]?.toString())
                appInfoProvider.setPlayStoreUpgradeUrl(clusterResp.app["url_android"]?.toString())
                appInfoProvider.setAppStoreUpgradeUrl(clusterResp.app["url_iphone"]?.toString())
                // Featured events come first, then regular events, then private ones. An event
                // listed in several sections appears once per section.
                clusterResp.featured.map { it.asEventDTO(featured = true) } +
                        clusterResp.events.map { it.asEventDTO() } +
                        clusterResp.private.map { it.asEventDTO(private = true) }
            } else {
                throw Throwable(resp.message)
            }
        }
    }

    private fun buildUrl(appCode: String): HttpUrl {
        val locale = Locale.getDefault()
        // For example, zh_TW maps to "zhhant" and en_US maps to "en".
        val lang = when (locale.toString()) {
            "zh_CN" -> "zhhans"
            "zh_TW", "zh_HK" -> "zhhant"
            else -> locale.language
        }
        return baseUrl.toHttpUrl().newBuilder()
            .addPathSegments("v1/admin/info/cluster/guides/")
            .addQueryParameter("lang", lang)
            .addQueryParameter("cid", appCode)
            .addQueryParameter("legacy", "0")
            .addQueryParameter("method", "pid_featured_category_json")
            .build()
    }

    /**
     * Private codes are collected only for private events. The HashSet drops duplicates and empty
     * strings are skipped, so featured and regular events get an empty set. Any non-zero integer
     * flag counts as true, and accessDate is always null here.
     */
    private fun ClusterEvent.asEventDTO(featured: Boolean = false, private: Boolean = false): EventDTO {
        val privateCodes = HashSet<String>()
        if (private) {
            if (!private_code.isNullOrEmpty()) {
                privateCodes.add(private_code)
            }
            private_codes?.filter { it.isNotEmpty() }?.forEach { privateCodes.add(it) }
        }
        return EventDTO(
            id = id,
            title = title,
            startDateTime = start_date_tz,
            endDateTime = end_date_tz,
            timeZone = tz,
            city = city,
            country = country,
            latitude = gps_lat,
            longitude = gps_lng,
            image = image_url,
            thumbImage = thumb_image,
            backgroundImage = background_image_url,
            description = description,
            website = website,
            venue = venue,
            isActive = active != 0,
            originalId = original_id,
            originalCode = original_code,
            registrationLink = registration_url,
            passwordResetPageUrl = password_reset_page_url,
            authUrl = extra?.authUrl,
            authToken = extra?.authToken,
            isLoginRequired = login_required != 0,
            extra = extra?.value,
            isMagicLinkEnabled = magic_link_enabled != 0,
            accessDate = null,
            isFeatured = featured,
            privateCodes = privateCodes,
            minimumAppVersion = min_android_build_version
        )
    }

    companion object {
        const val TAG = "DefaultEventApi"
    }
}
