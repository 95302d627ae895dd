/*
 * Connects DefaultRecommendationsRepository to a fake API that always answers with one
 * recommendation and to an in-memory cache keyed only by source. It then fetches with a null
 * source and reads back with a null source.
 */
package com.pritelor.library.feature.recommendations

import com.pritelor.library.feature.recommendations.app.data.DefaultRecommendationsRepository
import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationsLocalStore
import com.pritelor.library.feature.recommendations.app.data.remote.ApiRecommendation
import com.pritelor.library.feature.recommendations.app.data.remote.DefaultApiRecommendation
import com.pritelor.library.feature.recommendations.app.data.remote.DefaultRecommendationsApiRegistry
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Recommendations fetched for no source (the default one) are found again in the cache for no
 * source, as when the phone is offline.
 */
class RecommendationsCacheTest {

    @Test
    fun recommendationsOfNoSourceAreReadBackFromTheCache() = runBlocking {
        val type = RecommendationObjectType("e", "s")
        // Answers synchronously through the callback, so the remote fetch completes without a
        // server.
        val api = object : RecommendationsApi<Any> {
            override fun canHandle(recommendationObjectTypes: List<RecommendationObjectType>?) = true
            override fun getRecommendations(recommendationObjectTypes: List<RecommendationObjectType>?, callback: RecommendationsApi.Callback) =
                callback.onSuccess(listOf(DefaultApiRecommendation("S-1", type, "interest", "For you", null)))
            override fun parseResponse(proxyReco: Any): ApiRecommendation? = null
        }
        // The fetch below returns one item only if the repository reaches this API for a null
        // source.
        val registry = DefaultRecommendationsApiRegistry().apply { registerApi("eventbase", api) }
        // Object types are ignored here. Entries are kept per source string, a second save for the
        // same source replaces the first, and a source never saved reads as an empty list.
        val cache = object : RecommendationsLocalStore {
            val saved = mutableMapOf<String, List<Recommendation>>()
            override suspend fun saveRecommendations(source: String, objectTypes: List<RecommendationObjectType>, recommendations: List<Recommendation>) {
                saved[source] = recommendations
            }
            override suspend fun getRecommendations(source: String, objectTypes: List<RecommendationObjectType>) = saved[source].orEmpty()
            override suspend fun clearRecommendations(source: String, objectTypes: List<RecommendationObjectType>) {
                saved.remove(source)
            }
        }
        val repository = DefaultRecommendationsRepository(registry, cache)

        val fetched = repository.getRecommendationsRemote(null, listOf(type))
        assertEquals(1, fetched.size)
        // The lists are equal only if the repository reads back, for null, the same source key it
        // saved under. Any other key would return the empty list.
        assertEquals(fetched, repository.getRecommendationsLocal(null, listOf(type)))
    }
}
