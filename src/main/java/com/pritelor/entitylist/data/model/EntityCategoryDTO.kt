package com.pritelor.entitylist.data.model

/**
 * A category of an entity (event_type_category); parentRef is the serial of its parent category.
 */
data class EntityCategoryDTO(
    val serial: String,
    val name: String,
    val parentRef: String?,
)
