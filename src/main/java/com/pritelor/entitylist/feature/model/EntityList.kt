/*
 * Groups the entities of one list under an id and a type string.
 */
package com.pritelor.entitylist.feature.model

data class EntityList(
        val id: String,
        val type: String,
        val entities: List<Entity>
)
