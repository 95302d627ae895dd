/*
 * Runs media playback as an Android foreground service. On creation it wraps a lazily built player
 * in a MediaSession and a notification manager, and shows the notification at once only if the
 * player is already playing or ready. A client binds through LocalBinder, gets this instance and
 * calls attachMediaStreamService, which starts the given service and hands it to the player. The
 * session and notification manager exist only after onCreate has run. Later player states show or
 * hide the notification, while a dismissed notification, the cancel action or a removed task stop
 * playback through the attached service.
 */
package com.pritelor.mediastream.feature.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import androidx.core.app.ServiceCompat
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.ui.PlayerNotificationManager
import com.selbero.azimov.Loader
import com.selbero.azimov.util.Log

class MediaStreamForegroundAppService : Service() {

    /**
     * Set only by attachMediaStreamService and cleared in onDestroy, so every call through it does
     * nothing while no service is attached.
     */
    private var mediaStreamService: MediaStreamServiceLifeCycleAware? = null

    private lateinit var mediaSession: MediaSession
    private lateinit var currentPlayer: Player

    private lateinit var notificationManager: MediaStreamNotificationManager

    private val binder = LocalBinder()
    private val playerListener = PlayerEventListener()
    /**
     * Built on first use in onCreate, so the listener is added exactly once and receives every
     * state change of this player.
     */
    private val mediaStreamPlayer by lazy {
        MediaStreamExoPlayer(Looper.getMainLooper())
            .also { it.addListener(playerListener) }
    }


    override fun onCreate() {
        mediaSession = MediaSession.Builder(this, mediaStreamPlayer)
            .setSessionActivity(
                PendingIntent.getActivity(
                    this,
                    0,
                    Intent(this, Loader::class.java),
                    PendingIntent.FLAG_IMMUTABLE,
                ),
            )
            .build()

        // The listener passed here makes a dismissed media notification stop playback.
        notificationManager =
            MediaStreamNotificationManager(this, mediaSession, PlayerNotificationListener())

        currentPlayer = mediaStreamPlayer
        when {
            // Show the notification right away only if the player is already playing or ready.
            currentPlayer.isPlaying || currentPlayer.playbackState == Player.STATE_READY -> notificationManager.showNotificationForPlayer(
                currentPlayer,
            )
        }
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Every intent other than the cancel action, including a null one, promotes the service to
        // the foreground.
        when (intent?.action) {
            "MediaStreamService.action.CANCEL_AUDIO" -> {
                mediaStreamService?.stop()
            }
            else -> {
                startAsForegroundService()
            }
        }

        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY
    }


    override fun onBind(intent: Intent?): IBinder {
        // Every bind gets the same binder, whose getService lets the client call this class's
        // public methods directly.
        return binder
    }


    /**
     * mediaSession is lateinit, so this relies on onCreate having run first.
     */
    override fun onDestroy() {
        mediaSession.release()
        mediaStreamPlayer.release()
        mediaStreamService?.onDestroy()
        mediaStreamService = null
    }


    /**
     * Swiping the app away stops playback and the service, so audio does not keep playing without
     * a task.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        mediaStreamService?.stop()
        stopForegroundService()
    }


    /** PUBLIC FUNCTIONS */
    fun attachMediaStreamService(service: MediaStreamServiceLifeCycleAware) {
        // Attaching again replaces the stored service without calling onDestroy on the previous
        // one.
        mediaStreamService = service.also {
            it.onStart()
        }
        mediaStreamPlayer.attachMediaStreamService(service)
    }


    /**
     * Clears the attached service, detaches the notification and cancels artwork loads, then asks
     * the system to stop; onDestroy releases the session and player afterwards.
     */
    fun stopForegroundService() {
        mediaStreamService?.clear()
        notificationManager.stopNotification()

        stopSelf()
    }


    private fun startAsForegroundService() {
        // Any exception is logged and swallowed, and the service keeps running without foreground
        // status.
        try {
            NotificationsHelper.createNotificationChannel(this)

            // Posts the notification from NotificationsHelper under id 100 with the media playback
            // service type.
            ServiceCompat.startForeground(
                this,
                100,
                NotificationsHelper.buildNotification(this),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
            )
        } catch (e: Exception) {
            Log.e(TAG, "error starting foreground service:${e.message}", e)
        }
    }

    /** INNER CLASSES */
    inner class LocalBinder: Binder() {
        fun getService(): MediaStreamForegroundAppService
            = this@MediaStreamForegroundAppService
    }


    inner class PlayerEventListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                // We only care about the start and prepared state.
                // Otherwise, we need to dismiss current service notification.
                Player.STATE_IDLE,
                Player.STATE_ENDED,
                -> notificationManager.hideNotification()
                Player.STATE_BUFFERING,
                Player.STATE_READY,
                -> notificationManager.showNotificationForPlayer(
                    currentPlayer,
                )
            }
        }
    }


    inner class PlayerNotificationListener : PlayerNotificationManager.NotificationListener {
        /**
         * Fires whether the user or the system removed the notification, and both stop playback.
         */
        override fun onNotificationCancelled(
            notificationId: Int,
            dismissedByUser: Boolean,
        ) {
            mediaStreamService?.stop()
        }
    }


    companion object {
        private const val TAG = "MediaStreamAppService"
    }
}
