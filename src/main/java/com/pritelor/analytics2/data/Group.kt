package com.pritelor.analytics2.data

/**
 * A group the user belongs to, as a back end names it.
 */
open class Group(
    val id: String,
    val traits: Map<String, Any?> = emptyMap(),
)
