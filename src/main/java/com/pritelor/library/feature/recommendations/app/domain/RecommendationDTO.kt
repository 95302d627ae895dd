package com.pritelor.library.feature.recommendations.app.domain

/**
 * A recommendation as the screens use it.
 */
data class RecommendationDTO(
    val objectId: String,
    val objectType: ObjectTypeDTO,
    val recommendationType: String,
    val recommendationPhrase: String? = null,
    val recommendationIds: List<String> = emptyList()
)
