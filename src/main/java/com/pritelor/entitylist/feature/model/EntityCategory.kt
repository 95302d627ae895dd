/*
 * Holds one category of an entity; parentRef is null unless a value is given.
 */
package com.pritelor.entitylist.feature.model

data class EntityCategory(
        val id: String,
        val name: String,
        val parentRef: String? = null
)
