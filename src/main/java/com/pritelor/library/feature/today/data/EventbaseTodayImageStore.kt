/*
 * Loads the today image feed from the configured service through Retrofit, with an OkHttp disk
 * cache underneath, and labels each result as fresh from the network, served from cache, or an
 * error. get() reads the app info, checks that the cluster group and event code are present, then
 * calls fetch(). fetch() uses the lazily built Retrofit instance, which builds the OkHttp client,
 * which in turn creates the cache, all on the first fetch. The client's interceptor allows stale
 * cached responses up to the configured age, and retries past the cache when a failed response did
 * not come from the network.
 */
package com.pritelor.library.feature.today.data

import android.content.Context

import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.today.TodayConfig
import com.selbero.azimov.util.Log

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * An [TodayImageStore] implementation that fetches the images from the
 * [TodayConfig.serviceBaseUrl] service.
 */
class EventbaseTodayImageStore(
    context: Context,
    internal val todayConfig: TodayConfig,
    private val appInfoProvider: AppInfoProvider,
    okHttpClientBuilder: OkHttpClient.Builder = EbOkHttp.Builder()
        .appInfo(appInfoProvider)
        .certificatePinner()
        .builder(),
) : TodayImageStore {

    /**
     * Lives under the app's cache directory and holds at most CACHE_SIZE bytes.
     */
    private val cache: Cache by lazy {
        val cacheDir = File(context.cacheDir,"today_cache/")
        Cache(cacheDir, CACHE_SIZE)
    }

    private val okHttpClient: OkHttpClient by lazy {
        val cacheInterceptor = object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    // Accept stale cached responses up to the configured age.
                    val (maxStale, timeUnit) = todayConfig.maxStaleAge()
                    val originalRequest = chain.request()
                    val cacheControl = CacheControl.Builder()
                        .maxStale(maxStale, timeUnit)
                        .build()
                    val newRequest = originalRequest.newBuilder().cacheControl(cacheControl)
                        .build()
                    // The max-stale header lets OkHttp answer from an expired cache entry without
                    // contacting the server, as long as the entry is within the configured age.
                    var response = chain.proceed(newRequest)
                    // A null networkResponse means the response was produced without a network
                    // call, so a failure here is a cache-side failure rather than a server reply.
                    if (!response.isSuccessful && response.networkResponse == null) {
                        // Unsuccessful response that did not come from the network, retry
                        // bypassing the cache.
                        val forceNetworkControl = CacheControl.Builder()
                            .noCache()
                            .build()
                        // Builds from the unmodified request, so the max-stale control is replaced
                        // by no-cache, which makes the cache revalidate with the server.
                        val networkRequest = chain.request().newBuilder()
                            .cacheControl(forceNetworkControl)
                            .build()
                        // The first response is closed before the retry so its resources are
                        // released.
                        response.close()
                        response = chain.proceed(networkRequest)
                    }
                    return response
                }
            }

        // The cache and interceptor are added to the builder passed to the constructor.
        okHttpClientBuilder
            .cache(cache)
            .addInterceptor(cacheInterceptor)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        @Suppress("LeakingThis") Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(todayConfig.serviceBaseUrl())
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    /**
     * Each collection emits exactly one Result. IOException and HttpException become Error, and
     * any other exception reaches the collector.
     */
    override fun get(): Flow<TodayImageStore.Result> {
        return flow {
            try {
                val appInfo = appInfoProvider.getAppInfo()
                val appCode = appInfo.appCode
                val clusterGroup = appInfo.clusterGroup

                // A null or empty cluster group ends the flow with an Error and makes no request.
                if (clusterGroup.isNullOrEmpty()) {
                    emit(
                        TodayImageStore.Result.Error(IllegalStateException("No cluster group found.")),
                    )
                    return@flow
                }

                val eventCode = appInfo.eventCode

                if (eventCode.isNullOrEmpty()) {
                    emit(TodayImageStore.Result.Error(IllegalStateException("No event code found.")))
                    return@flow
                }

                val result = fetch(clusterGroup, appCode, eventCode)
                emit(result)
            } catch (e: IOException) {
                Log.w(TAG, "Error when retrieving image data", e)
                emit(TodayImageStore.Result.Error(e))
            } catch (e: HttpException) {
                Log.w(TAG, "Error when retrieving image data", e)
                emit(TodayImageStore.Result.Error(e))
            }
        }
    }

    private suspend fun fetch(
        clusterGroup: String,
        appCode: String?,
        eventCode: String,
    ): TodayImageStore.Result {
        // A new service proxy is created on every call, but it shares the same Retrofit and
        // client.
        val service = retrofit.create(TodayImageApi::class.java)

        val result = service.images(clusterGroup, appCode, eventCode)
        val feed = result.body()?.data

        // A non-2xx status, or a body whose data is null, becomes an Error that wraps the Retrofit
        // response.
        return if (!result.isSuccessful || feed == null) {
            TodayImageStore.Result.Error(HttpException(result))
        } else if (result.raw().networkResponse != null &&
            result.raw().networkResponse?.code != HttpURLConnection.HTTP_NOT_MODIFIED
        ) {
            // This is reached only when a network response exists and it was not a 304. For
            // example, a server 304 after revalidation falls through to Cached, as does a pure
            // cache hit.
            TodayImageStore.Result.Network(feed)
        } else {
            TodayImageStore.Result.Cached(feed)
        }
    }

    companion object {
        private const val TAG = "EventbaseTodayImageService"

        /* 1 MB */
        private const val CACHE_SIZE = 1024 * 1024L
    }
}
