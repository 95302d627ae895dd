package com.pririto.sdk.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Listens for when the user closes the app and notifies the engine to release its resources.
 */
public class ClosingService extends Service {

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Runs when the user swipes the app's task away, so the engine is destroyed before the
        // service stops itself.
        PriritoAudioEngine.getInstance().destroy();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
