package com.pritelor.library.feature.discover.domain.model

import com.pritelor.library.feature.discover.view.model.container.ContainerType
import java.time.ZonedDateTime

/**
 * A section (container) of a Discover screen.
 */
interface Container {
    val id: String
    val sortOrder: Int
    val title: String
    val type: ContainerType
}

/**
 * A Discover screen with its containers in display order, as of [date].
 */
data class Discover(
    val id: String,
    val name: String,
    val startTime: String?,
    val containers: List<Container>,
    val date: ZonedDateTime,
    /** Set when the service answered the screen with an error instead of its containers. */
    val error: String? = null,
)
