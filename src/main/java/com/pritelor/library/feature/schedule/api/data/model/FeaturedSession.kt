package com.pritelor.library.feature.schedule.api.data.model

import com.pritelor.core.model.ObjectIdentifier

/**
 * A featured session with the phrase of its featured data extension.
 */
data class FeaturedSession(
    val id: ObjectIdentifier,
    val phrase: String?,
)
