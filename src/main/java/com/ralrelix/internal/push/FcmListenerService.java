package com.ralrelix.internal.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralrelix.sdk.lifecycle.AppInitializer;

/**
 * The SDK's Firebase messaging service: a new token goes to the push configuration, which has the job send it.
 */
public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        AppInitializer.initialize(this).pushConfig.saveToken(token);
    }
}
