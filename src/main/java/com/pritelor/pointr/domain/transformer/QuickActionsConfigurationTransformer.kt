/*
 * Parses JSON text into lists of quick-action definitions or recommendation configs with Moshi,
 * using a List type built at runtime because the element type is erased at compile time. Both
 * methods build a fresh Moshi and adapter on each call and share one failure rule: any exception
 * is printed to standard error and becomes an empty list, so malformed input looks the same as an
 * empty array.
 */
package com.pritelor.pointr.domain.transformer

import com.pritelor.pointr.domain.model.PointrQuickActionDTO
import com.pritelor.pointr.domain.model.PointrQuickActionRecommendationConfigDTO
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class QuickActionsConfigurationTransformer {
    fun transformQuickActionsConfig(jsonValue: String): List<PointrQuickActionDTO> {
        return try {
            val moshi = Moshi.Builder().build()
            val type = Types.newParameterizedType(List::class.java, PointrQuickActionDTO::class.java)
            val adapter = moshi.adapter<List<PointrQuickActionDTO>>(type)

            // A JSON null parses to null, which is also turned into an empty list.
            adapter.fromJson(jsonValue) ?: emptyList()
        } catch (e: Exception) {
            System.err.println("Error parsing JSON: ${e.message}")
            emptyList()
        }
    }

    fun transformRecommendationsConfig(jsonValue: String): List<PointrQuickActionRecommendationConfigDTO> {
        return try {
            val moshi = Moshi.Builder().build()
            val type = Types.newParameterizedType(List::class.java, PointrQuickActionRecommendationConfigDTO::class.java)
            val adapter = moshi.adapter<List<PointrQuickActionRecommendationConfigDTO>>(type)

            adapter.fromJson(jsonValue) ?: emptyList()
        } catch (e: Exception) {
            System.err.println("Error parsing JSON: ${e.message}")
            emptyList()
        }
    }
}
