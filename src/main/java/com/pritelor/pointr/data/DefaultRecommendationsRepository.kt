/*
 * Builds a filtered request for the recommendations use case from either a configuration object or
 * a raw source, type and subtype. It then reshapes each streamed response into a list of quick
 * action recommendations. Each item in the list carries only the requested base type and that
 * recommendation's object id.
 */
package com.pritelor.pointr.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.library.feature.recommendations.app.domain.Filter
import com.pritelor.library.feature.recommendations.app.domain.FilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.FilteredRequest
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.pointr.domain.model.PointrQuickActionRecommendationConfigDTO
import com.pritelor.pointr.domain.model.QuickActionsRecommendationsDTO
import com.selbero.azimov.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * Fetches recommendations for an object type and maps them to quick action recommendations.
 */
class DefaultRecommendationsRepository(
    private val recommendationsUseCase: FilteredRecommendationsUseCase
) {

    /**
     * This overload unpacks the config's source, entity type and subtype and hands them to the
     * overload below.
     */
    fun getRecommendations(config: PointrQuickActionRecommendationConfigDTO): Flow<List<QuickActionsRecommendationsDTO>> {
        return getRecommendations(config.source, config.entityType, config.entitySubtype)
    }

    fun getRecommendations(source: String?, type: String, subtype: String?): Flow<List<QuickActionsRecommendationsDTO>> {
        val objectType = ObjectTypeDTO(type, subtype)
        // The request always targets exactly one object type and uses a default Filter.
        val request = FilteredRequest(source, listOf(objectType), Filter(), false)

        // Because catch sits before map, an upstream error is only logged and the flow then
        // completes without rethrowing. Exceptions thrown inside the map step below are not
        // handled by this catch.
        return recommendationsUseCase.getRecommendations(request)
            .catch { e ->
                Log.d(TAG, "Error returned from recommendations API: $e")
            }
            .map { response ->
                response.recommendations.map {
                    // The identifier is built from the base type alone and the subtype is dropped.
                    // For example, type "poi" with subtype "cafe" gives every item ObjectType(type
                    // = "poi").
                    QuickActionsRecommendationsDTO(
                        identifier = ObjectIdentifier(
                            objectType = ObjectType(
                                type = type
                            ),
                            id = it.objectId
                        ),
                    )
                }
            }
    }

    companion object {
        const val TAG = "DefaultRecommendationsRepository"
    }
}
