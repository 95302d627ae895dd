/*
 * Offers three reads for an optional source and a list of object types: an observed stream, a
 * remote fetch and a cache-only read.
 */
package com.pritelor.library.feature.recommendations.app.data

import kotlinx.coroutines.flow.Flow

/**
 * Recommendations from the registered APIs, cached in the user database.
 */
interface RecommendationsRepository {

    /**
     * Returns a Flow, so one call can deliver more than one list to a collector.
     */
    fun getRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): Flow<List<Recommendation>>

    suspend fun getRecommendationsRemote(source: String?, objectTypes: List<RecommendationObjectType>): List<Recommendation>

    suspend fun getRecommendationsLocal(source: String?, objectTypes: List<RecommendationObjectType>): List<Recommendation>
}
