/*
 * Performs blocking HTTP requests for native code and wraps each outcome in an ApiResponse native
 * pointer. submitHttp checks the URL scheme, builds an OkHttp request with an optional JSON body
 * and headers, runs it synchronously and decompresses gzip bodies itself. HTTP errors, thrown
 * exceptions and invalid URLs all become failure responses instead of propagating.
 */
package com.brabevel.core.connectivity

import android.webkit.URLUtil
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.CppSharedPtr
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Android wrapper for BaseNetworkService package.
 */
internal class NetworkService {

    val executor: Executor = Executors.newSingleThreadExecutor()

    /**
     * Call, read and write timeouts are each 180 seconds, so one submitHttp call can block its
     * thread for up to three minutes.
     */
    val client = OkHttpClient.Builder()
        .callTimeout(180, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .readTimeout(180, TimeUnit.SECONDS)
        .writeTimeout(180, TimeUnit.SECONDS)
        .build()

    private external fun create0(): CppSharedPtr

    val cppSharedPtr: CppSharedPtr

    init {
        cppSharedPtr = create0()
    }

    fun submitHttp(
        url: String,
        method: @PTRHttpMethod Int = PTRHttpMethod.Get,
        data: String,
        headers: Map<String, String> = emptyMap()
    ): CppSharedPtr {
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            return try {
            // Blank data means no request body, which OkHttp's method() rejects for POST and PUT;
            // that exception reaches the catch below.
            val body = if (data.isBlank()) null else data.toRequestBody(JSON)

            val request = Request.Builder()
                .url(url)
                .method(
                    PTRHttpMethod.toMethodName(method),
                    body
                )
                .apply {
                    for ((key, value) in headers) {
                        addHeader(key, value)
                    }
                }.build()

                val start = System.currentTimeMillis()
                val response = client.newCall(request)
                    .execute()

                // Non-2xx responses are closed here and mapped to a failure carrying the HTTP
                // status message and code.
                if (!response.isSuccessful) {
                    Plog.e("Network request failed: ${response.message} code: ${response.code} for url: $url")
                    response.close()
                    return ApiResponse(error = response.message, statusCode = response.code).getCppSharedPtr()
                }

                val compression = response.header("Content-Encoding")
                // A missing header yields null, which never equals gzip, so such responses take
                // the plain string path.
                val responseBody = if (compression.equals("gzip", ignoreCase = true)) {
                    GZIPInputStream(response.body?.byteStream()).use {
                        String(it.readBytes())
                    }
                } else {
                    response.body?.string() ?: ""
                }

                val end = System.currentTimeMillis()
                Plog.v("Network request completed in ${end - start}ms for content encoding: $compression with code: ${response.code} url: $url")
                ApiResponse(responseBody, statusCode = response.code).getCppSharedPtr()
            } catch (e: Throwable) {
                Plog.e("Network request failed: $e for url: $url")
                ApiResponse(error = e.message ?: "unknown").getCppSharedPtr()
            }
        } else {
            // Status 0 marks a rejected URL apart from thrown failures, which use -1.
            val message = java.lang.String.format("Not a valid https url: %s", url)
            Plog.e(message)
            return ApiResponse(message, message, 0).getCppSharedPtr()
        }
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType();
        init {
            System.loadLibrary("multiplatform")
        }
    }

}
