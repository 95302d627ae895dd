package com.pritelor.analytics2.data

/**
 * A screen view as the back ends send it.
 */
data class Screen(
    val name: String,
    val path: String?,
    val title: String? = null,
    val category: String? = null,
    val traits: Map<String, Any?> = emptyMap(),
)
