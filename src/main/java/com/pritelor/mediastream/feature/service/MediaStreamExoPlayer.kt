/*
 * Exposes a MediaStreamServiceLifeCycleAware to Media3 as a player, rebuilding the whole player
 * state from the service each time SimpleBasePlayer asks for it. attachMediaStreamService starts a
 * collection of the service's player state that calls invalidateState on each distinct change,
 * which makes SimpleBasePlayer call getState again. Play, pause and stop requests from Media3 are
 * forwarded to the service through the handle methods, and each returns an already completed
 * future. Until a service is attached, getState reports only the available commands and the audio
 * attributes.
 */
package com.pritelor.mediastream.feature.service

import android.net.Uri
import android.os.Looper

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer

import com.pritelor.mediastream.feature.domain.model.MediaStreamPlayerStatus
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Connects media stream model information to a player
 */
class MediaStreamExoPlayer(
    applicationLooper: Looper
) : SimpleBasePlayer(applicationLooper) {
    /**
     * SupervisorJob keeps a failure in one launched job from cancelling the whole scope. stateJob
     * is the only job launched in it.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var stateJob: Job? = null
    private var mediaStreamService: MediaStreamServiceLifeCycleAware? = null
    private val audioAttributes = AudioAttributes.Builder()
        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
        .setUsage(C.USAGE_MEDIA)
        .build()
    /**
     * Only the listed commands are advertised, so seeking and playlist navigation are not offered
     * to controllers.
     */
    override fun getState(): State {
        val state = State.Builder()
            .setAvailableCommands(
                Player.Commands.Builder()
                .addAll(
                    Player.COMMAND_PLAY_PAUSE,
                    Player.COMMAND_STOP,
                    Player.COMMAND_GET_CURRENT_MEDIA_ITEM,
                    Player.COMMAND_GET_METADATA,
                    Player.COMMAND_RELEASE
                ).build())
            .setAudioAttributes(audioAttributes)

        mediaStreamService?.let {
            val metadata = MediaMetadata.Builder().apply {
                setMediaType(MediaMetadata.MEDIA_TYPE_PLAYLIST)
                // Artwork is set only when the current item has an image URL. The builder itself
                // is created even when there is no current item.
                it.currentItem?.imageUrl?.let {
                    setArtworkUri(Uri.parse(it))
                }
            }
            it.currentItem?.let {
                metadata.setTitle(it.title)
                metadata.setSubtitle(it.subtitle)
                // The same built metadata is used both as the item's metadata and as the playlist
                // metadata.
                val builtMetadata = metadata.build()
                // When a current item exists, the playlist holds exactly that one non-seekable
                // item, keyed by its id and selected at index 0.
                state.setPlaylist(
                    listOf(
                        MediaItemData.Builder(it.id)
                            .setIsSeekable(false)
                            .setMediaMetadata(
                                builtMetadata
                            )
                          .build()
                    )
                )
                state.setPlaylistMetadata(builtMetadata)
              state.setCurrentMediaItemIndex(0)
            }
            // For example, a null currentItem gives STATE_IDLE with an empty playlist, while a
            // present item gives STATE_READY.
            state.setPlaybackState(
                if (it.currentItem == null) {
                    Player.STATE_IDLE
                } else {
                    Player.STATE_READY
                }
            )
            // playWhenReady is true only for PLAYING, so every other status reports false. The
            // change reason is reported as a user request every time.
            state.setPlayWhenReady(
                it.playerState.status == MediaStreamPlayerStatus.PLAYING,
                Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST
            )
        }
        return state.build()
    }

    override fun handleStop(): ListenableFuture<*> {
        mediaStreamService?.stop()
        return Futures.immediateFuture(true)
    }

    override fun handleSetPlayWhenReady(playWhenReady: Boolean): ListenableFuture<*> {
        // The service only toggles, so it is toggled only when the requested value differs from
        // the current state.
        mediaStreamService?.let {
            // For example, status LOADING with playWhenReady true compares false != true, so the
            // service toggles. Status PLAYING with true compares true != true, so nothing is sent.
            if ((it.playerState.status == MediaStreamPlayerStatus.PLAYING) != playWhenReady) {
                it.togglePlayStop()
            }
        }
        return Futures.immediateFuture(true)
    }

    override fun handleRelease(): ListenableFuture<*> {
        // This stops reacting to service state changes; the attached service itself is not stopped
        // here.
        stateJob?.cancel()
        return Futures.immediateFuture(true)
    }

    fun attachMediaStreamService(service: MediaStreamServiceLifeCycleAware) {
        this.mediaStreamService = service
        // Cancelling the previous collection first means only the most recently attached service
        // triggers invalidations.
        stateJob?.cancel()
        stateJob = scope.launch(Dispatchers.Main) {
            // distinctUntilChanged drops consecutive equal states, so getState is not rebuilt for
            // emissions that change nothing.
            mediaStreamService?.playerStateFlow()?.distinctUntilChanged()?.collect {
                invalidateState()
            }
        }
    }
}
