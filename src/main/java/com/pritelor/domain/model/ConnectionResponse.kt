/*
 * Represents a connections result as data holding connections plus contacts grouped by
 * ContactStatus, a not-modified case, or an error.
 */
package com.pritelor.domain.model

import com.pritelor.data.model.ConnectionDTO
import com.pritelor.data.model.ContactDetailsDTO
import com.pritelor.model.ContactStatus

sealed class ConnectionResponse {

    /**
     * Both fields default to empty, so Data can exist with no content, unlike NotModified.
     */
    data class Data(
        val connections: List<ConnectionDTO> = listOf(),
        val contactsMap: Map<ContactStatus, List<ContactDetailsDTO>> = mapOf()
    ) : ConnectionResponse()

    data object NotModified : ConnectionResponse()

    /**
     * Here detail is a single string rather than a list of maps.
     */
    data class Error(
        val title: String,
        val code: String = "",
        val status: Int = 0,
        val detail: String = "",
        val error: Throwable? = null,
    ) : ConnectionResponse()
}
