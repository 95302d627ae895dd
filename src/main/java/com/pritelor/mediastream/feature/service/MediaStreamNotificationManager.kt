/*
 * Drives the media3 PlayerNotificationManager that posts the now-playing notification for a
 * MediaSession. The builder sets the channel, the cancel listener and an inner description
 * adapter. The built manager then hides the previous, next, fast-forward and rewind buttons and is
 * linked to the session token. The owner attaches a player with showNotificationForPlayer and
 * detaches it with hideNotification. stopNotification also cancels the coroutine job used for
 * artwork, so coroutines launched later in that scope never run. The adapter reads title, subtitle
 * and artwork from the player's metadata and loads artwork through Glide off the main thread,
 * keeping the last bitmap.
 */
package com.pritelor.mediastream.feature.service

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerNotificationManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.pritelor.mediastream.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaStreamNotificationManager(
    private val context: Context,
    private val mediaSession: MediaSession,
    notificationListener: PlayerNotificationManager.NotificationListener,
) {

    /**
     * A SupervisorJob keeps one failed artwork load from cancelling the scope for later loads.
     */
    private val serviceJob = SupervisorJob()
    /**
     * Loads resume on the main dispatcher, so currentIconUri, currentBitmap and bitmapCallback are
     * updated there after the IO work.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)


    private val notificationManager: PlayerNotificationManager = PlayerNotificationManager.Builder(
        context,
        NOW_PLAYING_NOTIFICATION_ID,
        NOW_PLAYING_CHANNEL_ID,
    ).run {
        // The adapter gets the session activity intent, so tapping the notification opens the same
        // activity as the session.
        setMediaDescriptionAdapter(
            DescriptionAdapter(context, mediaSession.sessionActivity),
        )
        setNotificationListener(notificationListener)
        setChannelNameResourceId(R.string.SEMANTICS_media_stream_notification_channel_title)
        setChannelDescriptionResourceId(
            R.string.SEMANTICS_media_stream_notification_channel_description,
        )
        build()
    }.also {
        it.setColorized(true)
        it.setUseFastForwardAction(false)
        it.setUsePreviousAction(false)
        it.setUseNextAction(false)
        it.setUseRewindAction(false)
        it.setPriority(NotificationCompat.PRIORITY_HIGH)
        // The session token ties the notification's media controls to the same session and player.
        it.setMediaSessionToken(mediaSession.platformToken)
        it.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
        it.setSmallIcon(R.drawable.ic_media_stream)
    }


    fun hideNotification() {
        // A null player makes PlayerNotificationManager cancel a shown notification, which reports
        // the cancellation to the listener.
        notificationManager.setPlayer(null)
    }


    fun showNotificationForPlayer(player: Player) {
        notificationManager.setPlayer(player)
    }


    fun stopNotification() {
        hideNotification()
        // serviceJob is never recreated, so artwork cannot load again after this call.
        serviceJob.cancel()
    }



    private inner class DescriptionAdapter(
        val context: Context,
        private val pendingIntent: PendingIntent?,
    ) : PlayerNotificationManager.MediaDescriptionAdapter {
        /**
         * URI of the last requested artwork, compared on each call to decide whether a new load is
         * needed.
         */
        var currentIconUri: Uri? = null
        var currentBitmap: Bitmap? = null
        // The notification's newest callback: each rebuild hands a new one and ignores bitmaps
        // sent to an older one.
        var bitmapCallback: PlayerNotificationManager.BitmapCallback? = null

        override fun createCurrentContentIntent(player: Player): PendingIntent? {
            return pendingIntent
        }

        override fun getCurrentContentTitle(player: Player): CharSequence {
            return player.mediaMetadata.title ?: ""
        }

        override fun getCurrentContentText(player: Player): CharSequence {
            return player.mediaMetadata.subtitle ?: ""
        }

        /**
         * Example: item A with artwork U arrives, so U is stored, a load starts and null is
         * returned at first. When the load ends, the bitmap goes to the newest callback, and the
         * next call with U returns it directly. If item B with artwork V comes first,
         * currentIconUri becomes V and the result for A is dropped.
         */
        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? {
            val currentArtUri = player.mediaMetadata.artworkUri
            bitmapCallback = callback

            if (currentIconUri != currentArtUri) {
                currentIconUri = currentArtUri

                serviceScope.launch {
                    // A null artwork URI yields a null bitmap, which clears currentBitmap without
                    // calling back.
                    val bitmap = currentArtUri?.let {
                        resolveUriAsBitmap(currentArtUri)

                    }
                    // A load for an earlier item is dropped.
                    if (currentIconUri != currentArtUri) return@launch
                    currentBitmap = bitmap

                    currentBitmap?.let {
                        bitmapCallback?.onBitmap(it)
                    }
                }
                // The notification shows no large icon until the bitmap arrives through the
                // callback.
                return null
            }

            return currentBitmap
        }

        private suspend fun resolveUriAsBitmap(uri: Uri): Bitmap? {
            // Glide's get() blocks, so it runs on the IO dispatcher instead of the main thread.
            return withContext(Dispatchers.IO) {
                // Block on downloading artwork.
                try {
                // DATA caching keeps the downloaded source on disk, so later loads of the same URI
                // are decoded from the cache at 144 by 144 pixels.
                Glide.with(context).applyDefaultRequestOptions(
                    RequestOptions().fallback(R.drawable.ic_media_stream)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                )
                    .asBitmap()
                    .load(uri)
                    .submit(
                        NOTIFICATION_LARGE_ICON_SIZE, NOTIFICATION_LARGE_ICON_SIZE
                    )
                    .get()
                } catch (e: Exception) {
                    // A failed load gives null, so the notification keeps no large icon.
                    null
                }

            }
        }
    }

}
