package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

/**
 * Default api recommendation.
 */
data class DefaultApiRecommendation(
    override val objectId: String,
    override val objectType: RecommendationObjectType,
    override val recommendationType: String,
    override val recommendationPhrase: String?,
    override val recommendationSerials: Collection<String>?
) : ApiRecommendation
