package com.pritelor.library.feature.schedule.api.data.model

/**
 * A recommended entity (exhibitor, speaker, ...) read from its own table.
 */
data class Entity(
    val id: String,
    val title: String?,
    val subtitle: String?,
    val pictureUrl: String?,
)
