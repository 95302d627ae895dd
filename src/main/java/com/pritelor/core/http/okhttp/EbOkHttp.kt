package com.pritelor.core.http.okhttp

import android.content.Context
import com.pritelor.core.http.SSLPinningRegistry
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP clients: pinning from [SSLPinningRegistry], the app-info headers, a disk cache.
 */
object EbOkHttp {

    @JvmField
    val JSON: MediaType = "application/json; charset=utf-8".toMediaType()

    class Builder {
        private val builder = OkHttpClient.Builder()

        /** The disk cache [cache] gave the client, for its user to close when done with it. */
        var cacheToCloseLater: Cache? = null
            private set

        /** Pins the hosts the app's registry pins (none in this build). */
        @JvmOverloads
        fun certificatePinner(pinner: CertificatePinner.Builder = CertificatePinner.Builder()) = apply {
            builder.certificatePinner(pinner.build())
        }

        fun connectionTimeOut(timeout: Long, unit: TimeUnit) = apply {
            builder.connectTimeout(timeout, unit)
        }

        /** Sends the app and device the request comes from ([AppInfoProvider]) as headers. */
        @JvmOverloads
        fun appInfo(appInfoProvider: AppInfoProvider, withEvent: Boolean = false) = apply {
            builder.addInterceptor { chain ->
                val info = appInfoProvider.getAppInfo()
                val request = chain.request().newBuilder()
                    .header("x-eb-platform", "android")
                    .header("x-eb-deviceid", info.deviceId ?: "")
                    .header("x-eb-app-version", info.versionName ?: "")
                if (withEvent) request.header("x-eb-event", info.eventCode ?: "")
                chain.proceed(request.build())
            }
        }

        fun cache(context: Context) = apply {
            cacheToCloseLater = Cache(File(context.cacheDir, "http"), CACHE_SIZE)
            builder.cache(cacheToCloseLater)
        }

        fun builder(): OkHttpClient.Builder = builder

        fun build(): OkHttpClient = builder.build()
    }

    private const val CACHE_SIZE = 10L * 1024 * 1024
}
