package com.pritelor.entitylist.data.model

import com.pritelor.core.model.ObjectIdentifier

/**
 * One row of the schedule's event_type table as the entity list reads it.
 */
data class EntityDTO(
    val identifier: ObjectIdentifier,
    val originalId: String?,
    val name: String,
    val subtitle: String?,
    val pictureUrl: String,
    val categories: List<EntityCategoryDTO>,
)
