/*
 * Sealed, so a when over it must cover every outcome; only Data, AlreadyApproved and Error carry
 * values.
 */
package com.pritelor.model

/**
 * The outcome of a contacts request as the screens show it.
 */
sealed class ConnectionViewResponse {

    data object Empty : ConnectionViewResponse()

    data class AlreadyApproved(val serial: String) : ConnectionViewResponse()

    data object InvalidCode : ConnectionViewResponse()

    data object PendingApproval : ConnectionViewResponse()

    /**
     * contactsMap groups contact cards by ContactStatus, and a status may be missing from the map.
     */
    data class Data(
        val connections: List<Connection>,
        val contactsMap: Map<ContactStatus, List<ContactDetails>>
    ) : ConnectionViewResponse()

    /**
     * Only title is required; the other fields default to empty, zero or null.
     */
    data class Error(
        val title: String,
        val code: String = "",
        val status: Int = 0,
        val detail: String = "",
        val error: Throwable? = null
    ) : ConnectionViewResponse()
}
