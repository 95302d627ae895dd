/*
 * Mutable holder for one venue, the element type the repository emits inside Data.
 */
package com.pritelor.mediastream.feature.data.model

data class MediaStreamVenueDTO(
    var id: String,
    var title: String,
    var sortOrder: Int
)
