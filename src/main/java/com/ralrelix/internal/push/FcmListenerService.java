package com.ralrelix.internal.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralrelix.sdk.lifecycle.AppInitializer;

/**
 * The SDK's Firebase messaging service: a new token goes to the push configuration, which has the job send it.
 */
public class FcmListenerService extends FirebaseMessagingService {

    /**
     * A message carrying a communication goes to the push registrar, which has PushHandlerService show it.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        AppInitializer.initialize(this).pushRegistrar.handleMessage(message, this);
    }

    @Override
    public void onNewToken(String token) {
        AppInitializer.initialize(this).pushConfig.saveToken(token);
    }
}
