/*
 * Mutable holder for one item, with an optional image URL and its channel list.
 */
package com.pritelor.mediastream.feature.data.model

data class MediaStreamItemDTO(
    var id: String,
    var title: String,
    var sortOrder: Int,
    var imageUrl : String?,
    var channels : List<MediaStreamChannelDTO>
)
