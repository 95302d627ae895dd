/*
 * Declares the mapping from an item DTO to a domain item, given its venue id, the current channel
 * id, player status and selection.
 */
package com.pritelor.mediastream.feature.domain.transform

import com.pritelor.mediastream.feature.data.model.MediaStreamItemDTO
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus

interface MediaStreamItemTransformer {
    fun transform(
        venueId: String,
        currentChannelId: String?,
        value: MediaStreamItemDTO,
        status: MediaStreamPlayerStatus,
        selected: Boolean
    ): MediaStreamItem
}
