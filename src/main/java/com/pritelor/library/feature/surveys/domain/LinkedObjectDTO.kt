package com.pritelor.library.feature.surveys.domain

/**
 * What a survey is answered about, by type ("event", "session", ...) and id.
 */
data class LinkedObjectDTO(
    val type: String,
    val id: String,
)
