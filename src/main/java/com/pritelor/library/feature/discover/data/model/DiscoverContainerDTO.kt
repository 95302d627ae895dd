/*
 * Holds one discover container as a plain immutable value; only id, type, sortOrder, title and
 * darkOverlay must be present, and every other field may be null.
 */
package com.pritelor.library.feature.discover.data.model

/**
 * As a data class, equals and copy cover every constructor field, and a null withImage stays
 * distinct from false.
 */
data class DiscoverContainerDTO(
    val id: String,
    val type: String,
    val sortOrder: Int,
    val title: String,
    val subtitle: String?,
    val bgColor: String?,
    val maxVisibleCount: Int?,
    val objectType: String?,
    val objectSubtype: String?,
    val detailsDisplayType: String?,
    val source: String?,
    val timeframe: String?,
    val action: DiscoverActionDTO?,
    val image: DiscoverImageDTO?,
    val listId: String?,
    val darkOverlay: Boolean,
    val quickLinks: List<DiscoverQuickLinkDTO>?,
    val layoutType: String?,
    val imageLayout: String?,
    val withImage: Boolean?,
)
