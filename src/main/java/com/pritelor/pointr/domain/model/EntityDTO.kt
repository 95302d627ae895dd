/*
 * Holds one entity's serial, display text, picture links and owning venue; only serial is
 * required, and every other field defaults to null.
 */
package com.pritelor.pointr.domain.model

data class EntityDTO(
    val serial: Long,
    val originalSerial: String? = null,
    val detailsDisplayType: String? = null,
    val name: String? = null,
    val subtitle: String? = null,
    val pictureUrl: String? = null,
    val pictureBigUrl: String? = null,
    val venueSerial: Long? = null,
    val venueOriginalSerial: String? = null,
    val venueName: String? = null
)
