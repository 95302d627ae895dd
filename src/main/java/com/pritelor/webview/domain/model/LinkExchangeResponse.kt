/*
 * Models a link exchange's three outcomes: a LinkData result, nothing, or an Error whose fields
 * default to empty, zero or null.
 */
package com.pritelor.webview.domain.model

sealed class LinkExchangeResponse {

    data class Data(
        val data: LinkData
    ) : LinkExchangeResponse()

    object Empty : LinkExchangeResponse()

    data class Error(
        val title: String = "",
        val code: String = "",
        val status: Int = 0,
        val detail: String = "",
        val error: Throwable? = null
    ) : LinkExchangeResponse()
}
