/*
 * The app-side shapes of a Discover screen and its images, actions and quick links, which carry no
 * JSON names of their own.
 */
package com.pritelor.library.feature.discover.data.model

/**
 * A Discover screen (sequence) with its containers.
 */
data class DiscoverScreenDTO(
    val id: String,
    val name: String,
    val startTime: String?,
    val containers: List<DiscoverContainerDTO>,
)

data class DiscoverImageDTO(
    val url: String,
    val width: Int,
    val height: Int,
)

data class DiscoverActionDTO(
    val title: String?,
    val link: String?,
)

data class DiscoverQuickLinkDTO(
    val link: String?,
    val label: String?,
    val imageUrl: String?,
)
