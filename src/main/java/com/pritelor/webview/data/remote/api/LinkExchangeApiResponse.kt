/*
 * Holds the decoded url, uuid and optional headers of a link-exchange reply.
 */
package com.pritelor.webview.data.remote.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LinkExchangeApiResponse(
    val url: String,
    val uuid: String,
    val headers: Map<String, String>?,
)
