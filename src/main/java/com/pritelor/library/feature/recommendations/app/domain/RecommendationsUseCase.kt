package com.pritelor.library.feature.recommendations.app.domain

import kotlinx.coroutines.flow.Flow

/**
 * What to fetch: the API source (null for the default one), the object types, and whether the
 * remote API is asked (true) or only the local cache is read (false).
 */
data class RecommendationsRequest(
    val source: String?,
    val objectTypes: List<ObjectTypeDTO>,
    val useRemote: Boolean = true
)

interface RecommendationsUseCase {
    fun getRecommendations(request: RecommendationsRequest): Flow<List<RecommendationDTO>>
}
