/*
 * Holds one quick-action recommendation config decoded by Moshi; name and entityType are required,
 * the other three optional.
 */
package com.pritelor.pointr.domain.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PointrQuickActionRecommendationConfigDTO(
    val name: String,
    val source: String?,
    val entityType: String,
    val entitySubtype: String?,
    val detailsDisplayType: String?
)
