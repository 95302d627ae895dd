/*
 * Mutable stream item that owns its channels. Derived properties report whether it has more than
 * one channel and return the first channel marked selected, or null when none is.
 */
package com.pritelor.mediastream.feature.domain.model

data class MediaStreamItem(
    var id: String,
    var title: String,
    var subtitle: String,
    var sortOrder: Int,
    var imageUrl: String?,
    var status: MediaStreamPlayerStatus,
    var selected: Boolean,
    var channels: List<MediaStreamChannel>
) {
    val hasMultipleChannels: Boolean
        get() = channels.size > 1

    val selectedChannel: MediaStreamChannel?
        get() = channels.firstOrNull { it.selected }
}
