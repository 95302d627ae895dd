/*
 * Carries a link's url, optional uuid, headers and sync flag; Empty has no uuid, a blank url and
 * no headers.
 */
package com.pritelor.webview.domain.model

data class LinkData(
    val uuid: String?,
    val url: String,
    var headers: Map<String, String>,
    var agendaSync: Boolean,
) {

    companion object {
        val Empty = LinkData(
            uuid = null,
            url = "",
            headers = emptyMap(),
            agendaSync = false
        )
    }
}
