/*
 * Contract for controlling stream playback. The current channel, item, venue and player state can
 * be observed as flows or read once as properties. It also has commands to play a channel or an
 * item, select a venue, stop, toggle and clear.
 */
package com.pritelor.mediastream.feature.service

import com.pritelor.mediastream.feature.domain.model.MediaStreamChannel
import com.pritelor.mediastream.feature.domain.model.MediaStreamItem
import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerState
import com.pritelor.mediastream.feature.domain.model.MediaStreamVenue
import kotlinx.coroutines.flow.Flow

interface MediaStreamService {

    /** FLOWS */
    fun currentChannelFlow(): Flow<MediaStreamChannel?>

    fun currentItemFlow(): Flow<MediaStreamItem?>

    fun currentVenueFlow(): Flow<MediaStreamVenue?>

    fun playerStateFlow(): Flow<MediaStreamPlayerState>


    /** PROPERTIES */
    val currentChannel: MediaStreamChannel?

    val currentItem: MediaStreamItem?

    val currentVenue: MediaStreamVenue?

    val playerState: MediaStreamPlayerState


    /** FUNCTIONS */
    val isPlaying: Boolean

    fun play(channel: MediaStreamChannel?)

    fun play(item: MediaStreamItem?)

    /**
     * select suspends, so callers must call it from a coroutine.
     */
    suspend fun select(venue: MediaStreamVenue?): Unit

    fun stop()

    fun togglePlayStop()

    fun clear()
}
