package com.pritelor.library.feature.schedule.api.data.model

/**
 * An index (event type) entry with notes.
 */
data class Index(
    val uniqueID: Int,
    val serial: Long,
    val name: String,
    val subtitle: String,
    val iconUrl: String?,
)
