package com.ralrelix.sdk.communication2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.storage.PersistListener;

/**
 * Creates the notification channel used by Android O and above.
 */
public final class ChannelManager implements PersistListener {

  public static final SdkLogger LOG = new SdkLogger(ChannelManager.class.getName());

  public static final ComponentLogger CHANNEL_LOG = new ComponentLogger(ChannelManager.class.getName());

  public String channelId;

  public NotificationManager notificationManager;

  public boolean channelPending = true;

  /** Creates a channel manager that tracks changes to the configured channel ID. */
  public ChannelManager() {
    // Changing the configured channel ID marks the channel for lookup again.
    getSettings().addListener(this, "Notification_Channel_ID");
  }

  /**
   * Called when a persisted setting changes.
   *
   * @param key Key of the setting that changed
   * @param value the new value
   */
  @Override
  public final synchronized void onPersist(String key, Object value) {
    if ("Notification_Channel_ID".equals(key)) {
      channelPending = true;
    }
  }

  public final NotificationManager getNotificationManager() {
    if (notificationManager == null) {
      // Looked up lazily from the SDK context on first use.
      notificationManager = (NotificationManager) SdkComponents.getInstance().context
              .getSystemService(Context.NOTIFICATION_SERVICE);
    }
    return notificationManager;
  }

  /**
   * Determines whether a channel with the given ID exists.
   *
   * @param id the ID
   * @return true if a channel with the ID exists; else, false
   */
  public final boolean hasChannel(final String id) {
    return getNotificationManager().getNotificationChannel(id) != null;
  }

  /** Gets the SDK settings. */
  public final AppConfig getSettings() {
    return SdkComponents.getInstance().appConfig;
  }

  /**
   * Gets the channel ID for use with notifications.
   *
   * <p>The configured channel ID is used; if none is configured, the default channel is used.
   *
   * @return the channel ID
   */
  public final synchronized String getChannelId() {
    // The channel is resolved only after construction or a change to the configured ID; otherwise
    // the cached ID is returned.
    if (channelPending) {
      // The channel needs to be found: the configured channel, or else the default channel.
      channelId = SdkComponents.getInstance().appConfig.getNotificationChannelId();

      // An unset or empty configured ID falls back to the default channel.
      if (channelId == null || channelId.isEmpty()) {
        channelId = "gimbal_default_channel_id";
      }

      // The default channel should be created if it is used.
      if ("gimbal_default_channel_id".equals(channelId)) {
        CHANNEL_LOG.logger.info(
                "Gimbal SDK notification channel ID not configured. Using default notification channel.",
                new Object[0]);
        if (!hasChannel(channelId)) {
          CHANNEL_LOG.logger.info("Creating default notification channel.", new Object[0]);
          // NotificationChannel exists only on Android O and above, so this path needs that API
          // level.
          NotificationChannel channel = new NotificationChannel(
                  channelId, "default", NotificationManager.IMPORTANCE_DEFAULT);
          getNotificationManager().createNotificationChannel(channel);
        }
      }
      // Any other channel, just verify that it exists and log a warning if not.
      else {
        // A configured channel is never created here; the app must create it.
        if (!hasChannel(channelId)) {
          CHANNEL_LOG.logger.warn(
                  "Notifications will not display until channel with id '{}' is created.",
                  new Object[] {channelId});
        }
        // Remove the default channel if it exists.
        if (hasChannel("gimbal_default_channel_id")) {
          // Once a configured channel is in use, the default channel is deleted so it does not
          // linger.
          getNotificationManager().deleteNotificationChannel("gimbal_default_channel_id");
        }
      }

      // The channel is found by now.
      channelPending = false;
    }
    return channelId;
  }
}
