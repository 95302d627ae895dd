package com.pritelor.entitylist.feature.entitylist.config

import com.pritelor.entitylist.feature.model.EntityListTab
import com.pritelor.ui.composables.ThumbnailShape

/**
 * How the list of one entity type (details_display_type) is laid out: the shape of its
 * thumbnails, the picture shown when an entity has none, its tabs and whether it has a filters
 * button.
 */
interface EntityListConfig {
    fun getThumbnailShape(entityType: String): ThumbnailShape

    fun getThumbnailPlaceholderUrl(entityType: String): String

    fun getEntityListTabs(entityType: String): List<EntityListTab>

    fun getEntityShowFilter(entityType: String): Boolean
}
