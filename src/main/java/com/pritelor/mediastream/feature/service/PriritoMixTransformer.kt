package com.pritelor.mediastream.feature.service

import com.pritelor.mediastream.feature.data.model.MediaStreamChannelDTO
import com.pritelor.mediastream.feature.data.model.MediaStreamItemDTO
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.domain.transform.MediaStreamItemTransformer
import com.pririto.sdk.api.models.Mix

/**
 * Turns the venue's Pririto mixes into media stream items: a mix is an item (known by its parent
 * stream id, the SDK gives mixes no id of their own), its streams are the item's channels.
 */
class PriritoMixTransformer(private val transformer: MediaStreamItemTransformer) {

    fun transform(
        venueId: String,
        currentItemId: String?,
        currentChannelId: String?,
        status: MediaStreamPlayerStatus,
        mixes: List<Mix>?
    ): List<MediaStreamItem> =
        mixes.orEmpty().filter { it.isActive }.mapIndexed { index, mix ->
            val item = MediaStreamItemDTO(
                id = mix.parentStreamId,
                title = mix.name,
                sortOrder = index,
                imageUrl = mix.imagePath,
                channels = mix.streamList.mapIndexed { channelIndex, stream ->
                    MediaStreamChannelDTO(
                        id = stream.streamId,
                        title = stream.description ?: stream.streamId,
                        sortOrder = channelIndex,
                        hasCaptions = stream.hasTranscription()
                    )
                }
            )
            transformer.transform(venueId, currentChannelId, item, status, item.id == currentItemId)
        }.sortedBy { it.sortOrder }
}
