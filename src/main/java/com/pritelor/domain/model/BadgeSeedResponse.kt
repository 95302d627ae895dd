/*
 * Represents a badge seed result as exactly one of three cases: BadgeSeedDTO data, nothing, or an
 * error.
 */
package com.pritelor.domain.model

import com.pritelor.data.model.BadgeSeedDTO

sealed class BadgeSeedResponse {

    data class Data(val badgeSeedDTO: BadgeSeedDTO) : BadgeSeedResponse()
    data object Empty : BadgeSeedResponse()
    /**
     * detail is a list of key-value maps, empty by default, and error can carry a throwable.
     */
    data class Error(
        val title: String,
        val code: String = "",
        val status: Int = 0,
        val detail: List<Map<String, Any>> = emptyList(),
        val error: Throwable? = null,
    ) : BadgeSeedResponse()
}
