/*
 * Declares a Retrofit GET for the link exchange; returning the raw Response leaves checking the
 * HTTP status and body to the caller.
 */
package com.pritelor.webview.data.remote.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The event backend's link exchange (`v1/webview/link-exchange/?pid=<event>&url=<app link>`).
 */
interface LinkExchangeService {

    @GET("v1/webview/link-exchange/")
    suspend fun exchangeLink(
        @Query("pid") eventCode: String,
        @Query("url") url: String,
    ): Response<LinkExchangeApiResponse>
}
