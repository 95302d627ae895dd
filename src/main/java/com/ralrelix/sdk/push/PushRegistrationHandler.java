package com.ralrelix.sdk.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the SDK's push messages and turns push messaging on or off.
 */
public interface PushRegistrationHandler {

    /**
     * True if the message was the SDK's (a communication).
     */
    boolean handleMessage(RemoteMessage message, Context context);

    void setPushEnabled(boolean enabled);
}
