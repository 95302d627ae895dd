package com.ralrelix.sdk.communication2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.internal.communication.CommunicateNotificationActivity;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.services.SystemServices;

import java.util.List;
import java.util.Random;

/**
 * Posts a single notification for a list of communications.
 */
public final class NotificationPoster {

  public static final SdkLogger LOG = new SdkLogger(NotificationPoster.class.getName());

  public final Context context;

  public NotificationManager notificationManager;

  public int smallIconId;

  public ChannelManager channelManager;

  public Random random = new Random();

  /**
   * Creates a notification poster tied to the given application context.
   *
   * @param context the application context
   * @param systemServices access to system services
   */
  public NotificationPoster(Context context, SystemServices systemServices) {
    this.context = context;
    smallIconId =  context.getApplicationInfo().icon;
    notificationManager = systemServices.getNotificationManager();
  }

  /**
   * Also true for an empty list.
   */
  public final boolean hasNoBuilders(List<NotificationEntry> entries) {
    for (NotificationEntry entry : entries) {
      if (entry.builder != null) {
        return false;
      }
    }
    return true;
  }

  public final Notification.Builder createBuilder(String title, String text) {
    if (channelManager == null) {
      channelManager = new ChannelManager();
    }
    String channelId = channelManager.getChannelId();
    // This builder constructor takes a channel ID and needs Android O or above.
    Notification.Builder notificationBuilder = new Notification.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(smallIconId)
            .setAutoCancel(true);

    return notificationBuilder;
  }

  /**
   * Creates a notification for the list of communications and posts it
   *
   * @param entries the communications to post
   * @param notificationId the ID under which the notification is posted
   */
  public final void postNotifications(List<NotificationEntry> entries, int notificationId) {
    // Create the unique intent for the notification.
    int requestCode = random.nextInt();
    Intent intent = new Intent(context, CommunicateNotificationActivity.class);

    // Build up the list of communication IDs.
    String[] identifiers = new String[entries.size()];
    for (int i = 0; i < entries.size(); i++) {
      identifiers[i] = entries.get(i).communication.getIdentifier();
    }
    intent.putExtra("COMMUNICATION_IDS_KEY", identifiers);
    PendingIntent pendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // The list must not be empty; the title and text come from the first communication only.
    String title = entries.get(0).communication.getTitle();
    String text  = entries.get(0).communication.getDescription();
    Notification notification = null;

    if (hasNoBuilders(entries)) {
      notification = createBuilder(title, text).setNumber(entries.size()).setContentIntent(pendingIntent).build();
    }
    else {
      // The last entry that has a custom builder supplies the posted notification.
      Notification.Builder builder = null;
      for (NotificationEntry entry : entries) {
        if (entry.builder != null) {
          builder = entry.builder;
        }
      }
      builder.setNumber(entries.size()).setContentIntent(pendingIntent);
      notification = builder.build();
    }

    if (notification != null) {
      // Posting again with the same ID replaces the earlier notification.
      notificationManager.notify(notificationId, notification);
    }
  }
}
