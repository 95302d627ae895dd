package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

/**
 * A source of recommendations, registered in [RecommendationsApiRegistry] under its source name.
 * [T] is the API's own recommendation type, turned into an [ApiRecommendation] by [parseResponse].
 */
interface RecommendationsApi<T> {

    /**
     * Receives the result of [getRecommendations]; null means the call failed.
     */
    interface Callback {
        fun onRecommendations(recommendations: List<ApiRecommendation>?)

        fun onSuccess(recommendations: List<ApiRecommendation>) = onRecommendations(recommendations)

        fun onFail(message: String?) = onRecommendations(null)
    }

    fun canHandle(recommendationObjectTypes: List<RecommendationObjectType>?): Boolean

    fun getRecommendations(recommendationObjectTypes: List<RecommendationObjectType>?, callback: Callback)

    fun parseResponse(proxyReco: T): ApiRecommendation?
}
