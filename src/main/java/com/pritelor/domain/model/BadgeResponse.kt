/*
 * Represents a badge result as one of three cases: BadgeDTO data, nothing, or an error.
 */
package com.pritelor.domain.model

import com.pritelor.data.model.BadgeDTO

sealed class BadgeResponse {

    data class Data(val badgeDTO: BadgeDTO) : BadgeResponse()
    data object Empty : BadgeResponse()
    /**
     * Only title is required; the other fields default to blank, zero, empty or null.
     */
    data class Error(
        val title: String,
        val code: String = "",
        val status: Int = 0,
        val detail: List<Map<String, Any>> = emptyList(),
        val error: Throwable? = null,
    ) : BadgeResponse()
}
