/*
 * Declares the mapping from a channel DTO to a domain channel carrying a caller-chosen selected
 * flag.
 */
package com.pritelor.mediastream.feature.domain.transform

import com.pritelor.mediastream.feature.data.model.MediaStreamChannelDTO
import com.pritelor.mediastream.feature.domain.model.MediaStreamChannel

interface MediaStreamChannelTransformer {
    fun transform(value: MediaStreamChannelDTO, selected: Boolean): MediaStreamChannel
}
