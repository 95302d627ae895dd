package com.pritelor.model

/**
 * A contact exchange as the screens see it.
 */
data class Connection(
    val id: String,
    val status: ContactStatus
)
