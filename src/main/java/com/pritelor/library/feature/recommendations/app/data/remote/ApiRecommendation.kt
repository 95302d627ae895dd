package com.pritelor.library.feature.recommendations.app.data.remote

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

/**
 * DTO Api recommendation object.
 */
interface ApiRecommendation {

    /**
     * JSON field names for a recommendation object; "serial" and "serials" are separate keys, one
     * for a single serial and one for a list.
     */
    companion object {

        const val JSON_TYPE = "type"
        const val JSON_MATCH = "match"
        const val JSON_SERIAL = "serial"
        const val JSON_SERIALS = "serials"
        const val JSON_PHRASE = "phrase"
    }

    /**
     * The object id.
     */
    val objectId: String

    /**
     * The object type of 'objectId'
     */
    val objectType: RecommendationObjectType

    /**
     * Recommendation type.
     */
    val recommendationType: String

    /**
     * A human readable phrase describing the recommendation
     */
    val recommendationPhrase: String?

    /**
     * Serials applicable to recommendation (optional)
     */
    val recommendationSerials: Collection<String>?
}
