/*
 * Describes a quick action as a type plus a list of filters, which Moshi reads through a generated
 * adapter; filters defaults to an empty list.
 */
package com.pritelor.pointr.domain.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PointrQuickActionDTO(
    val type: String,
    val filters: List<PointrQuickActionFilterDTO> = listOf()
) {
    companion object {
        const val MYAGENDA_TYPE = "myagenda"
        const val RECOMMENDATIONS_TYPE = "recommendations"
    }
}
