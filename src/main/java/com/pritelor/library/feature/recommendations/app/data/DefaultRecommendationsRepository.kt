/*
 * Serves recommendation lists by combining a local cache with a remote API registry.
 * getRecommendations wraps a flow that reads the cache, then fetches remotely, and shares it in
 * the repository's scope. getRecommendationsRemote maps API results to Recommendation values and
 * writes them to the cache. Both paths turn a null or blank source into the same default, so a
 * remote fetch refreshes exactly the entry a later local read finds.
 */
package com.pritelor.library.feature.recommendations.app.data

import com.pritelor.library.feature.recommendations.app.data.local.RecommendationsLocalStore
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationsApiRegistry
import com.selbero.azimov.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.shareIn

class DefaultRecommendationsRepository(
    private val recommendationsApiRegistry: RecommendationsApiRegistry,
    private val recommendationsLocalStore: RecommendationsLocalStore,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : RecommendationsRepository {

    companion object {
        /**
         * Milliseconds the shared upstream keeps running after its last collector leaves, so a
         * quick resubscribe reuses it instead of restarting.
         */
        private const val SHARE_TIMEOUT = 5_000L
        private const val TAG = "DefaultRecommendationsRepository"
    }

    override fun getRecommendations(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): Flow<List<Recommendation>> {
        // Each call builds a new shared flow; replay of 1 hands a late collector only the most
        // recent list, such as the remote result once it has arrived rather than the cached one
        // before it.
        return flow {
            // Emit local data first if there is any, then the remote data.
            var localRecommendations: List<Recommendation> = emptyList()
            try {
                localRecommendations = getRecommendationsLocal(source = source, objectTypes = objectTypes)

                // An empty cache emits nothing here, so collectors see the remote list first.
                if (localRecommendations.isNotEmpty()) {
                    emit(localRecommendations)
                }
            } catch (e: Exception) {
                // Fallback to remote.
                emit(emptyList())
                // localRecommendations stays empty on this path, so if the remote step also fails,
                // a second empty list is emitted.
                Log.d(TAG, "getRecommendationsLocal: ERROR: $e")
            }

            try {
                emit(getRecommendationsRemote(source = source, objectTypes = objectTypes))
            } catch (e: Exception) {
                // On remote failure the cached list is repeated as the latest value; with a cache
                // of [a, b] the collector sees [a, b] twice.
                emit(localRecommendations)
                Log.d(TAG, "getRecommendationsRemote: ERROR: $e")
            }
        }.shareIn(
            scope = coroutineScope,
            started = SharingStarted.WhileSubscribed(stopTimeoutMillis = SHARE_TIMEOUT),
            replay = 1
        )
    }

    override suspend fun getRecommendationsRemote(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): List<Recommendation> {
        // A missing or blank source falls back to the default one, which is also used as the cache key.
        val resolvedSource = source?.takeIf { it.isNotBlank() } ?: "eventbase"
        val raw = recommendationsApiRegistry.getRecommendations(resolvedSource, objectTypes)

        val mapped = raw.map { api ->
            Recommendation(
                objectId = api.objectId,
                objectType = api.objectType,
                recommendationType = api.recommendationType,
                recommendationPhrase = api.recommendationPhrase,
                recommendationIds = api.recommendationSerials?.toList() ?: emptyList()
            )
        }

        // The cache is written under the resolved source, which local reads resolve the same way.
        recommendationsLocalStore.saveRecommendations(
            source = resolvedSource,
            objectTypes = objectTypes,
            recommendations = mapped
        )

        return mapped
    }

    override suspend fun getRecommendationsLocal(
        source: String?,
        objectTypes: List<RecommendationObjectType>
    ): List<Recommendation> =
        recommendationsLocalStore.getRecommendations(source = source?.takeIf { it.isNotBlank() } ?: "eventbase", objectTypes = objectTypes)
}
