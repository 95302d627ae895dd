/*
 * Registers a notification channel through NotificationManagerCompat. The flag picks high or
 * default importance, and default-importance channels are built with sound, lights and vibration
 * turned off.
 */
package com.brabevel.core.util

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat

object NotificationHelper {

    const val DEFAULT_POINTR_NOTIFICATION_CHANNEL =
        "com.brabevel.core.INFO_CHANNEL"

    /**
     * The channel argument is both the channel id and the suffix of the visible name, so "alerts"
     * yields id "alerts" and a name that ends in " - alerts".
     */
    fun createNotificationChannel(context: Context, channel: String, isImportant: Boolean = false) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)

        val channelName = "Pointr Notification - $channel"
        val importance = if (isImportant) NotificationManagerCompat.IMPORTANCE_HIGH
        else NotificationManagerCompat.IMPORTANCE_DEFAULT

        // Non-important channels are silent: no sound, lights or vibration
        val notificationChannel = if (isImportant) {
            NotificationChannelCompat.Builder(channel, importance)
                .setName(channelName)
                .setDescription("Pointr Service Notification")
                .build()
        } else {
            NotificationChannelCompat.Builder(channel, importance)
                .setName(channelName)
                .setDescription("Pointr Service Notification")
                .setSound(null, null)
                .setLightsEnabled(false)
                .setVibrationEnabled(false)
                .build()
        }

        // Android keeps the importance and sound of a channel id that already exists, so a second
        // call with another isImportant for the same id only updates name and description.
        notificationManagerCompat.createNotificationChannel(notificationChannel)
    }
}
