package com.pritelor.domain.model

import com.pritelor.data.model.ContactDetailsDTO

/**
 * The outcome of a profile (contact card) request: the card, nothing stored, not modified since
 * the last fetch, no card configured yet, the card gone from the service, or an error.
 */
sealed class ContactResponse {

    data class Data(val data: ContactDetailsDTO) : ContactResponse()

    data object Empty : ContactResponse()

    data object NotModified : ContactResponse()

    data object NotConfigured : ContactResponse()

    data object Gone : ContactResponse()

    data class Error(
        val message: String,
        val code: String = "",
        val statusCode: Int = 0,
        val details: List<Map<String, Any>> = emptyList(),
        val error: Throwable? = null
    ) : ContactResponse()
}
