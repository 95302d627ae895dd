/*
 * Saves, reads and clears the cached recommendations filed under one named source and a list of
 * object types.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

/**
 * Local cache of recommendations, keyed by source and object type.
 */
interface RecommendationsLocalStore {

    /**
     * The source is non-null here, unlike in RecommendationsRepository, so a null request source
     * has to be turned into a name before it reaches the store.
     */
    suspend fun saveRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: List<Recommendation>)

    suspend fun getRecommendations(source: String, objectTypes: List<RecommendationObjectType>): List<Recommendation>

    suspend fun clearRecommendations(source: String, objectTypes: List<RecommendationObjectType>)
}
