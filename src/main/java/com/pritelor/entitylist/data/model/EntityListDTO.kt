package com.pritelor.entitylist.data.model

/**
 * The entities of one display type, in the order the database gave them.
 */
data class EntityListDTO(
    val listSn: String,
    val type: String,
    val entities: List<EntityDTO>,
)
