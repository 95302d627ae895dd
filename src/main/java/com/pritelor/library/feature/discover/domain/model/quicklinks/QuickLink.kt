package com.pritelor.library.feature.discover.domain.model.quicklinks

/**
 * A quick link: where it goes, its label and its icon.
 */
data class QuickLink(
    val link: String?,
    val label: String?,
    val imageUrl: String?,
)
