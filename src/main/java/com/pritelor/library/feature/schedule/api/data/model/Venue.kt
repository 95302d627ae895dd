package com.pritelor.library.feature.schedule.api.data.model

/**
 * A venue with notes.
 */
data class Venue(
    val id: Int,
    val serial: Long,
    val name: String,
    val address: String,
    val subTitle: String,
    val pictureUrl: String?,
)
