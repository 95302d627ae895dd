package com.pritelor.library.feature.recommendations.app.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Keeps recommendations whose mapped recommendation type is in [recommendationTypes]; an empty set
 * keeps them all.
 */
data class Filter(
    val recommendationTypes: Set<String> = emptySet()
)

/**
 * A [RecommendationsRequest] with a [Filter] applied to its result.
 */
data class FilteredRequest(
    val source: String?,
    val objectTypes: List<ObjectTypeDTO>,
    val filter: Filter,
    val useRemote: Boolean
)

/**
 * The recommendations that passed the request's filter.
 */
data class FilteredResponse(
    val request: FilteredRequest,
    val recommendations: List<RecommendationDTO>
)

interface FilteredRecommendationsUseCase {
    fun getRecommendations(request: FilteredRequest): Flow<FilteredResponse>
}

class DefaultFilteredRecommendationsUseCase(
    private val recommendationsUseCase: RecommendationsUseCase
) : FilteredRecommendationsUseCase {

    override fun getRecommendations(request: FilteredRequest): Flow<FilteredResponse> =
        recommendationsUseCase.getRecommendations(
            RecommendationsRequest(request.source, request.objectTypes, request.useRemote)
        ).map { list ->
            val types = request.filter.recommendationTypes
            FilteredResponse(
                request = request,
                recommendations = if (types.isEmpty()) list else list.filter { it.recommendationType in types }
            )
        }
}
