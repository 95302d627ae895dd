/*
 * Copies each recommendation field by field into the DTO that the screens use. The list order and
 * size stay as given, with no filtering.
 */
package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.data.Recommendation

/**
 * Turns stored/remote [Recommendation]s into [RecommendationDTO]s.
 */
open class RecommendationDTOTransformer {

    open fun transformFromRaw(recommendations: List<Recommendation>): List<RecommendationDTO> =
        recommendations.map {
            // A new ObjectTypeDTO is built from the type and subtype, and a null subtype stays
            // null.
            RecommendationDTO(
                objectId = it.objectId,
                objectType = ObjectTypeDTO(it.objectType.type, it.objectType.subtype),
                recommendationType = it.recommendationType,
                recommendationPhrase = it.recommendationPhrase,
                recommendationIds = it.recommendationIds
            )
        }
}
