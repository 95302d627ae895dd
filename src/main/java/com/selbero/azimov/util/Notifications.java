/*
 * Registers a notification channel with the system NotificationManager, doing nothing when that
 * service is unavailable.
 */
package com.selbero.azimov.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's notification channels.
 */
public final class Notifications {

    public static final String NOTIFICATION_CHANNEL_ID_DEFAULT = "default";

    private Notifications() {
    }

    public static void createChannel(Context context, String id, String name, String description, int importance) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // NotificationChannel exists only from API 26; registering an existing id again keeps its
        // importance and updates the name and description.
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        manager.createNotificationChannel(channel);
    }
}
