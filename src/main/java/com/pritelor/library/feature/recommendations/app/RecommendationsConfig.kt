package com.pritelor.library.feature.recommendations.app

import com.pritelor.config.CONFIG
import com.selbero.azimov.Settings
import org.json.JSONArray
import org.json.JSONObject

/**
 * Recommendations settings read from the CONFIG_ keys of the event.
 */
open class RecommendationsConfig {

    /**
     * One source/type pair to fetch when syncing.
     */
    data class RecommendationSyncDTO(
        val source: String?,
        val type: String,
        val subtype: String?
    )

    /**
     * "type:::recommendationType" to the match type shown, from a JSON object.
     */
    open fun matchMapping(): Map<String, String> {
        val json = Settings.getString("CONFIG_recommendation_match_mapping") ?: return emptyMap()
        return try {
            val mapping = JSONObject(json)
            mapping.keys().asSequence().associateWith { mapping.getString(it) }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Source/type pairs from the JSON array in CONFIG_recommendation_sync.
     */
    open fun recommendationSync(): List<RecommendationSyncDTO> {
        val json = Settings.getString("CONFIG_recommendation_sync") ?: return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                RecommendationSyncDTO(
                    source = item.optString("source").takeIf { it.isNotBlank() },
                    type = item.getString("type"),
                    subtype = item.optString("subtype").takeIf { it.isNotBlank() }
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    open fun syncDelaySeconds(): Long = CONFIG.syncDelaySeconds().toLong()

    open fun matchesEmptyViewShowAddTagsBtn(): Boolean =
        Settings.getBoolean("CONFIG_matches_empty_view_show_add_tags_btn", false)
}
