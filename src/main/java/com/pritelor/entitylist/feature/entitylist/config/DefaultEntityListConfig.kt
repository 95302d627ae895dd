package com.pritelor.entitylist.feature.entitylist.config

import com.pritelor.entitylist.feature.model.EntityListTab
import com.pritelor.ui.composables.ThumbnailShape
import com.selbero.azimov.Settings
import org.json.JSONArray

/**
 * The entity list layout from the event's settings, per entity type:
 * `CONFIG_entity_list_<type>_thumbnail_shape` (circle, rounded_square, square, none: square when
 * unset), `CONFIG_entity_list_<type>_thumbnail_placeholder_url`,
 * `CONFIG_entity_list_<type>_tabs` (a JSON array of {"name", "deeplink"}; "default" is the list
 * itself) and `CONFIG_entity_list_<type>_show_filter`.
 */
open class DefaultEntityListConfig : EntityListConfig {

    override fun getThumbnailShape(entityType: String): ThumbnailShape =
        when (Settings.getString(key(entityType, "thumbnail_shape"), "square") ?: "square") {
            "circle" -> ThumbnailShape.Circle
            "rounded_square" -> ThumbnailShape.RoundedSquare
            else -> ThumbnailShape.Square
        }

    override fun getThumbnailPlaceholderUrl(entityType: String): String =
        Settings.getString(key(entityType, "thumbnail_placeholder_url"), "") ?: ""

    override fun getEntityListTabs(entityType: String): List<EntityListTab> {
        val json = Settings.getString(key(entityType, "tabs"), "") ?: ""
        if (json.isBlank()) return emptyList()
        val tabs = JSONArray(json)
        return List(tabs.length()) { index ->
            val tab = tabs.getJSONObject(index)
            EntityListTab(tab.optString("name"), tab.optString("deeplink", "default"))
        }
    }

    override fun getEntityShowFilter(entityType: String): Boolean =
        Settings.getBoolean(key(entityType, "show_filter"), false)

    private fun key(entityType: String, name: String) = "CONFIG_entity_list_${entityType}_$name"
}
