package com.pritelor.reminders.feature.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.pritelor.reminders.R

/**
 * The reminders' notification channel and notifications.
 */
object Notifications {

    const val CHANNEL_ID = "com.pritelor.reminders"

    fun createChannel(context: Context, id: String, name: String, description: String) {
        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH).apply {
            this.description = description
        }
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    /**
     * Posts the reminder of session [id]; posting again for the same session replaces it. Nothing
     * is posted without the notification permission.
     */
    fun show(context: Context, id: String, title: String, text: String) {
        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) return
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_reminder_on)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        try {
            manager.notify(id, id.hashCode(), notification)
        } catch (e: SecurityException) {
            // The permission was withdrawn after the check; the reminder is dropped.
        }
    }
}
