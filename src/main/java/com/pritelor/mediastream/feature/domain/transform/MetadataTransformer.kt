/*
 * Builds domain venues, items and channels from their DTOs, overlaying titles, subtitles, sort
 * orders and images from a JSON list of venue metadata supplied by the config. The venue and item
 * transforms first call loadMetadataConfiguration, which reparses the JSON only when its text has
 * changed and then recomputes the sort-order offsets. Venues and items without a metadata entry
 * keep their DTO values, but their sort order is shifted by those offsets. Channels are copied
 * field for field, and items mark as selected only the channel whose id equals the current channel
 * id.
 */
package com.pritelor.mediastream.feature.domain.transform

import com.pritelor.mediastream.feature.config.MediaStreamConfig
import com.pritelor.mediastream.feature.data.model.MediaStreamChannelDTO
import com.pritelor.mediastream.feature.data.model.MediaStreamItemDTO
import com.pritelor.mediastream.feature.data.model.MediaStreamVenueDTO
import com.pritelor.mediastream.feature.domain.model.MediaStreamChannel
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.domain.model.MediaStreamItemMetadata
import com.pritelor.mediastream.feature.domain.model.MediaStreamMetadata
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenueMetadata
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class MetadataTransformer(
    private val config: MediaStreamConfig
) : MediaStreamVenueTransformer, MediaStreamItemTransformer, MediaStreamChannelTransformer {
    /**
     * Recomputed on every reload: one more than the highest configured venue sort order.
     */
    private var venuesSortOrderMax =0
    private var metadata = MediaStreamMetadata(emptyMap())
    /**
     * Keyed by venue identifier: one more than the highest sort order among that venue's
     * configured mixes.
     */
    private var itemsSortOrderMax = mapOf<String, Int>()
    /**
     * Holds the last JSON text seen, so an unchanged config is not parsed again.
     */
    private var jsonConfig = ""

    override fun transform(value: MediaStreamVenueDTO): MediaStreamVenue {
        loadMetadataConfiguration()
        // A venue without a metadata entry falls back to the DTO values, offset by
        // venuesSortOrderMax.
        return metadata.data[value.id]?.let {
            MediaStreamVenue(
                id = value.id,
                title = it.title ?: value.title,
                subtitle = it.subtitle ?: if ((it.title ?: value.title) == value.title) "" else value.title,
                sortOrder = it.sortOrder ?: (venuesSortOrderMax + value.sortOrder),
                imageUrl = it.imageURL
            )
        } ?: value.toDefaultMediaStreamVenue()

    }

    override fun transform(
        venueId: String,
        currentChannelId: String?,
        value: MediaStreamItemDTO,
        status: MediaStreamPlayerStatus,
        selected: Boolean
    ): MediaStreamItem {
        loadMetadataConfiguration()
        val venue = metadata.data[venueId]
        // Only the first mix whose identifier matches the item id is used.
        val item = venue?.mixes?.firstOrNull { it.identifier == value.id }
        // A venue with no metadata gets offset 0 here, unlike the venue offset, which is at least
        // 1.
        val sortOrderOffset = itemsSortOrderMax[venueId] ?: 0
        return if(venue == null || item == null) {
            value.toDefaultMediaStreamItem(
                status = status,
                selected = selected,
                sortOrderOffset = sortOrderOffset,
                currentChannelId = currentChannelId
            )
        } else {
            val title = item.title ?: value.title
            // Same subtitle rule as for venues: the DTO title appears only when the metadata title
            // differs from it.
            val subtitle = item.subtitle ?: if (title == value.title) "" else value.title
            val sortOrder = item.sortOrder ?: (value.sortOrder + sortOrderOffset)
            val imageUrl = item.imageURL ?: value.imageUrl
            // Channels are copied unchanged; only the channel matching currentChannelId is marked
            // selected.
            val channels = value.channels.map {
                transform(it, it.id == currentChannelId)
            }
            MediaStreamItem(
                id = value.id,
                title = title,
                subtitle = subtitle,
                sortOrder = sortOrder,
                imageUrl = imageUrl,
                channels = channels,
                status = status,
                selected = selected
            )
        }
    }

    /**
     * Applies no metadata, and does not reload it.
     */
    override fun transform(value: MediaStreamChannelDTO, selected: Boolean): MediaStreamChannel {
        return MediaStreamChannel(
            id = value.id,
            title = value.title,
            sortOrder = value.sortOrder,
            selected = selected,
            hasCaptions = value.hasCaptions
        )
    }

    private fun MediaStreamVenueDTO.toDefaultMediaStreamVenue() = MediaStreamVenue(
        id = id,
        title = title,
        subtitle = "",
        sortOrder = sortOrder + venuesSortOrderMax,
        imageUrl = null
    )

    /**
     * Keeps the DTO fields, but still shifts the sort order and converts the channels like the
     * metadata path.
     */
    private fun MediaStreamItemDTO.toDefaultMediaStreamItem(
        status: MediaStreamPlayerStatus,
        selected: Boolean,
        sortOrderOffset:Int,
        currentChannelId: String?
    ) = MediaStreamItem(
        id = id,
        title = title,
        subtitle = "",
        sortOrder = sortOrder + sortOrderOffset,
        imageUrl = imageUrl,
        channels = channels.map { transform(it, it.id == currentChannelId) },
        status = status,
        selected = selected
    )

    private fun loadMetadataConfiguration() {
        val jsonContent = config.mediaItemMetadataJSON()
        // The cache is updated before parsing, so text that fails to parse is not retried until it
        // changes.
        if (jsonContent == jsonConfig) return
        jsonConfig = jsonContent
        try {
            val moshi = Moshi.Builder().build()
            val type = Types.newParameterizedType(
                List::class.java,
                MediaStreamVenueMetadata::class.java
            )
            val adapter = moshi.adapter<List<MediaStreamVenueMetadata>>(type)
            // A JSON null yields an empty map; if identifiers repeat, associateBy keeps the last
            // entry.
            val result = adapter.fromJson(jsonContent).orEmpty().associateBy { it.identifier }
            metadata = MediaStreamMetadata(result)
        } catch (e: Exception) {
            System.err.println("Error parsing JSON: ${e.message}")
            // On any parse error, all metadata is dropped, so every venue and item takes the
            // default path.
            metadata = MediaStreamMetadata(emptyMap())
        } finally {
            // Runs after success or failure alone, keeping the offsets in step with the metadata
            // now held; after a failure the venue offset is 1 and the item map is empty.
            updateSortOrders()
        }
    }

    // Entries without a configured sort order are offset past the highest configured one.
    private fun updateSortOrders(){
        venuesSortOrderMax = findVenueSortOrderMax(metadata.data.values)
        itemsSortOrderMax = metadata.data.values.associate { venueMetadata ->
            venueMetadata.identifier to findSortOrderMax(venueMetadata.mixes)
        }
    }

    private fun findSortOrderMax(value: Collection<MediaStreamItemMetadata>?): Int {
        // Missing sort orders count as 0; e.g. orders 3, null and 7 give 8, and a null or empty
        // collection gives 1.
        return (value?.maxOfOrNull { it.sortOrder ?: 0 } ?: 0) + 1
    }

    private fun findVenueSortOrderMax(value: Collection<MediaStreamVenueMetadata>?): Int {
        // Uses the same rule as findSortOrderMax, applied to venue entries.
        return (value?.maxOfOrNull { it.sortOrder ?: 0 } ?: 0) + 1
    }
}
