/*
 * Keeps one RecommendationsApi for each source name and fetches from the one registered under a
 * source as a suspending call.
 */
package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

/**
 * Holds the [RecommendationsApi] of each source.
 */
interface RecommendationsApiRegistry {

    fun registerApi(source: String, api: RecommendationsApi<*>)

    /**
     * The result is nullable, so a lookup can find no API for the source.
     */
    fun getRecommendationsApi(source: String): RecommendationsApi<*>?

    suspend fun getRecommendations(source: String, recommendationObjectTypes: List<RecommendationObjectType>): List<ApiRecommendation>
}
