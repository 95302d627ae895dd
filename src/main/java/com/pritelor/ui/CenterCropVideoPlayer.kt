/*
 * Wraps a player view set to zoom, so the video fills the frame, and creates its player only on
 * the first setVideoSrc call. The view has to be added as an observer to a lifecycle: start and
 * stop switch playback, and destroy detaches and releases the player. The started flag remembers
 * the lifecycle state, so a source given while stopped is prepared but held until onStart.
 */
package com.pritelor.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

/**
 * A muted, looping background video that fills the view, cropped to keep its proportions. It
 * plays while its lifecycle owner is started; the placeholder shows until the first frame.
 */
class CenterCropVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), DefaultLifecycleObserver {

    private val playerView = PlayerView(context).apply {
        useController = false
        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }
    private var player: ExoPlayer? = null
    private var started = false

    init {
        addView(playerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setVideoSrc(uri: Uri) {
        // Later calls reuse the player, and setting a new media item replaces the previous source.
        val player = player ?: ExoPlayer.Builder(context).build().also {
            it.volume = 0f
            it.repeatMode = Player.REPEAT_MODE_ONE
            playerView.player = it
            player = it
        }
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
        player.playWhenReady = started
    }

    fun setVideoPlaceholderBackground(background: Drawable) {
        this.background = background
    }

    override fun onStart(owner: LifecycleOwner) {
        started = true
        player?.playWhenReady = true
    }

    override fun onStop(owner: LifecycleOwner) {
        started = false
        player?.playWhenReady = false
    }

    override fun onDestroy(owner: LifecycleOwner) {
        playerView.player = null
        player?.release()
        // Cleared so that a later setVideoSrc builds a fresh player instead of using the released
        // one.
        player = null
    }
}
