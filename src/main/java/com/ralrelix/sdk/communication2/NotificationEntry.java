package com.ralrelix.sdk.communication2;

import android.app.Notification;

import com.ralrelix.internal.communication.InternalCommunication;

/**
 * Holds the parameters for a notification for a particular communication.
 */
public final class NotificationEntry {

  /** The builder that should be used to build the notification. */
  public Notification.Builder builder;

  /** The communication that is delivered via the Android notification. */
  public InternalCommunication communication;

  /**
   * Creates an entry for a notification.
   *
   * @param communication the communication to be delivered by the notification
   * @param builder the builder that should be used to build the notification
   */
  public NotificationEntry(InternalCommunication communication, Notification.Builder builder) {
    // The builder may be null, meaning the poster creates a default one.
    setCommunication(communication);
    setBuilder(builder);
  }

  public final void setCommunication(InternalCommunication communication) {
    this.communication = communication;
  }

  public final void setBuilder(Notification.Builder builder) {
    this.builder = builder;
  }
}
