/*
 * Holds one quick-action filter read from JSON: a required title, optional colour strings for
 * normal and active states, and optional match criteria such as a time window, flags, entity type
 * and distance.
 */
package com.pritelor.pointr.domain.model

import com.squareup.moshi.JsonClass

/**
 * With generateAdapter set, Moshi uses PointrQuickActionFilterDTOJsonAdapter for this class
 * instead of reflection.
 */
@JsonClass(generateAdapter = true)
data class PointrQuickActionFilterDTO(
    val title: String,
    val color: String?,
    val activeColor: String?,
    val textColor: String?,
    val textActiveColor: String?,
    val borderColor: String?,
    val borderActiveColor: String?,
    val minTimeStart: String? = null,
    val maxTimeStart: String? = null,
    val isFavorited: Boolean? = null,
    val isRegistered: Boolean? = null,
    val entityType: String? = null,
    val entitySubtype: String? = null,
    val detailsDisplayType: String? = null,
    val isNearMe: Boolean? = null,
    val distance: Int? = null,
    val analyticsId: String? = null,
)
