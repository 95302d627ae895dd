/*
 * Immutable recommendation value built from API results, with an optional phrase and id list.
 */
package com.pritelor.library.feature.recommendations.app.data

data class Recommendation(
    val objectId: String,
    val objectType: RecommendationObjectType,
    val recommendationType: String,
    val recommendationPhrase: String? = null,
    val recommendationIds: List<String> = emptyList()
)
