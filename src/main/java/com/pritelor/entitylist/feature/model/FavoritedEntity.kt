/*
 * Records an entity by its numeric serial; every other field has a default, so only serial must be
 * given.
 */
package com.pritelor.entitylist.feature.model

data class FavoritedEntity(
        val serial: Long,
        val originalSerial: String? = null,
        val entityName: String = "",
        val canonicalType: String = "",
        val isFavorited: Boolean = false
)
