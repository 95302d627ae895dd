/*
 * Holds one discover container as decoded from JSON, with @Json mapping snake_case keys to
 * properties; note that quickLinks reads the "links" key. Only id, type, sortOrder and title are
 * non-nullable, so the generated adapter requires them. Every other property may be absent or
 * null.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter has Moshi codegen build this class's adapter, so no reflection is needed.
 */
@JsonClass(generateAdapter = true)
data class DiscoverApiContainer(
    val id: String,
    val type: String,
    @param:Json(name = "sort_order")
    val sortOrder: Int,
    val title: String,
    val subtitle: String?,
    @param:Json(name = "bg_color")
    val bgColor: String?,
    @param:Json(name = "max_visible_count")
    val maxVisibleCount: Int?,
    @param:Json(name = "obj_type")
    val objType: String?,
    @param:Json(name = "sub_type")
    val subType: String?,
    @param:Json(name = "detail_display_types")
    val detailDisplayTypes: String?,
    val source: String?,
    val timeframe: String?,
    val action: DiscoverApiAction?,
    val image: DiscoverApiImage?,
    @param:Json(name = "list_id")
    val listId: String?,
    @param:Json(name = "dark_overlay")
    val darkOverlay: Boolean?,
    @param:Json(name = "links")
    val quickLinks: List<DiscoverApiQuickLink>?,
    @param:Json(name = "layout_type")
    val layoutType: String?,
    @param:Json(name = "image_layout")
    val imageLayout: String?,
    @param:Json(name = "with_image")
    val withImage: Boolean?,
)
