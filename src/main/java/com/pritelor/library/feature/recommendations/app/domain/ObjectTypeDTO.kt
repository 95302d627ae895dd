package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

/**
 * An object type ("e", "a", ...) with an optional subtype.
 */
data class ObjectTypeDTO(
    val type: String,
    val subtype: String? = null
)

internal fun Collection<ObjectTypeDTO>.asRecommendationObjectTypes(): List<RecommendationObjectType> =
    map { RecommendationObjectType(it.type, it.subtype) }
