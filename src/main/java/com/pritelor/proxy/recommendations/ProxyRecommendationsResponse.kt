/*
 * Moshi model of the proxy's recommendations reply. Its three top-level properties are all
 * nullable, so a body missing any of them still parses, and the nested classes carry the list and
 * its items.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Proxy recommendations response
 *
 * Example:
 * {
 *   "msg":"OK",
 *   "data":{
 *     "recommendations":[
 *       {
 *         "object_id":"1b81a914-b667-4afd-1316-e7b83363e613",
 *         "type":"a",
 *         "subtype":"s",
 *         "phrase":"Based on your location"
 *       }
 *     ]
 *   },
 *   "error_code":null
 * }
 */
@JsonClass(generateAdapter = true)
data class ProxyRecommendationsResponse(
    val msg: String?,
    val data: RecommendationsData?,
    @Json(name = "error_code") val errorCode: Int?
) {

    @JsonClass(generateAdapter = true)
    class RecommendationsData(
        val recommendations: List<Recommendation>
    ) {
        /**
         * object_id and type must be present and non-null, while subtype and phrase may be absent
         * or null.
         */
        @JsonClass(generateAdapter = true)
        class Recommendation(
            @Json(name = "object_id") val objectId: String,
            val type: String,
            val subtype: String?,
            val phrase: String?
        )
    }
}
