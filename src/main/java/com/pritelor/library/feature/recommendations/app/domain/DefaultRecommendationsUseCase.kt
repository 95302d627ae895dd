/*
 * Serves recommendations as a Flow, taking either the repository's remote flow or a single local
 * read depending on request.useRemote. Both paths then run through sanitizeRecommendations, which
 * filters and renames types against a mapping read from config once at construction, and finally
 * through the transformer into DTOs.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.pritelor.library.feature.recommendations.app.data.Recommendation
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import com.selbero.azimov.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class DefaultRecommendationsUseCase constructor(
    config: RecommendationsConfig,
    private val matchesRepository: RecommendationsRepository,
    private val transformer: RecommendationDTOTransformer,
) : RecommendationsUseCase {

    companion object {
        private const val TAG = "DefaultRecommendationsUseCase"
    }

    /**
     * Read once when the use case is built, so later config changes are not seen by this instance.
     */
    private val typeMap: Map<String, String> = config.matchMapping()

    override fun getRecommendations(
        request: RecommendationsRequest
    ): Flow<List<RecommendationDTO>> {
        // Only the local branch catches exceptions; errors from the remote flow reach the
        // collector unchanged.
        return if (request.useRemote) {
            matchesRepository.getRecommendations(
                request.source,
                request.objectTypes.asRecommendationObjectTypes()
            )
        } else {
            // On a local read failure the error is logged and an empty list is emitted, so
            // collectors still get a list.
            flow {
                val list = try {
                    matchesRepository.getRecommendationsLocal(
                        request.source,
                        request.objectTypes.asRecommendationObjectTypes()
                    )
                } catch (e: Exception) {
                    Log.d(TAG, "ERROR: $e")
                    emptyList<Recommendation>()
                }
                emit(list)
            }
        }.map { sanitizeRecommendations(it) }.map {
            transformer.transformFromRaw(it)
        }
    }

    // Keeps only recommendations whose "type:::recommendationType" key has a mapping, replacing the type with the mapped one
    internal fun sanitizeRecommendations(list: List<Recommendation>): List<Recommendation> {
        val sanitized: MutableList<Recommendation> = ArrayList()
        list.forEach {
            // For example, an item with objectType.type "a" and recommendationType "b" is kept
            // only if "a:::b" is a key, and it takes that key's value as its new type.
            val key = "${it.objectType.type}:::${it.recommendationType}"
            val mappedType = typeMap[key]
            if (mappedType != null) {
                // Input order is kept, and items that are otherwise identical are not merged.
                sanitized.add(it.copy(recommendationType = mappedType))
            }
        }
        return sanitized
    }
}
