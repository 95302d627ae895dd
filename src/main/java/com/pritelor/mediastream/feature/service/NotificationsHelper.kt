/*
 * Creates the low-importance now-playing channel and builds a minimal ongoing notification that is
 * posted on that channel. On Android 8 and later, a notification sent to a channel that does not
 * exist is not shown, so createNotificationChannel has to run before buildNotification's result is
 * posted.
 */
package com.pritelor.mediastream.feature.service

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.pritelor.mediastream.R

/**
 * The "now playing" notification channel and the notification the service shows when it starts in
 * the foreground, before the player's own notification replaces it.
 */
object NotificationsHelper {

    /**
     * Creating a channel whose id already exists does not reset it: the platform keeps the user's
     * settings and updates only the name and description.
     */
    fun createNotificationChannel(context: Context) {
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(NOW_PLAYING_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.SEMANTICS_media_stream_notification_channel_title))
                .setDescription(context.getString(R.string.SEMANTICS_media_stream_notification_channel_description))
                .build()
        )
    }

    /**
     * The content title reuses the channel title. setOngoing stops the user from swiping the
     * notification away while it is shown.
     */
    fun buildNotification(context: Context): Notification =
        NotificationCompat.Builder(context, NOW_PLAYING_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_media_stream)
            .setContentTitle(context.getString(R.string.SEMANTICS_media_stream_notification_channel_title))
            .setOngoing(true)
            .build()
}
