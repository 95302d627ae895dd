package com.pritelor.proxy.recommendations

/**
 * Fetches the recommendations of one object [type] and [subtype] for the signed-in user.
 * Failures come back as a response with an error code, not as exceptions.
 */
interface RecommendationsService {
    suspend fun recommendations(type: String, subtype: String?): ProxyRecommendationsResponse
}
