package com.pritelor.library.feature.surveys.data

/**
 * What a survey is answered about: the event, a session, a session category, an entity or an
 * entity category, by type and id.
 */
data class LinkedObject(
    val type: String,
    val id: String,
)
