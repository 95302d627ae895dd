package com.pritelor.data.model

import com.pritelor.model.ContactStatus

/**
 * A connection as stored and sent: a scanned badge waiting to be sent ([serial], [jwt], [otp]) or
 * a contact exchange known to the Connect service ([id], [scannedTimestamp], [status]).
 */
data class ConnectionDTO(
    val id: String = "",
    val serial: String = "",
    val jwt: String = "",
    val otp: String = "",
    val scannedTimestamp: String = "",
    val status: ContactStatus = ContactStatus.PENDING
)
