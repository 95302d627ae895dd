/*
 * Runs as a foreground service with an ongoing notification and, while it lives, requests
 * high-accuracy fused location updates every 5 seconds. Each result reaches the relay callback on
 * the main looper, which passes it through dispatch to every listener that bound clients added via
 * the binder. onDestroy stops the updates, drops all listeners and leaves the foreground state, so
 * listeners must be added again after the service is created anew.
 */
package com.ralrelix.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.ralrelix.sdk.logging.SdkLogger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Foreground service that follows the device's location while a pickup needs it. The app declares a subclass of
 * it in its manifest (found through ServiceClassFinder); bound clients add a {@link LocationCallback} through the
 * {@link ForegroundLocationBinder} and hear each fix.
 */
public abstract class ForegroundLocationService extends Service {

    private static final SdkLogger log = new SdkLogger(ForegroundLocationService.class.getName());
    private static final int NOTIFICATION_ID = 0x6b1;
    private static final String CHANNEL_ID = "gimbal_default_channel_id";

    /**
     * Copy-on-write so dispatch can iterate while a listener is added from another thread, without
     * locking or a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<LocationCallback> listeners = new CopyOnWriteArrayList<>();
    private final ForegroundLocationBinder binder = new ForegroundLocationBinder();
    private FusedLocationProviderClient client;

    /**
     * One callback instance registered with the fused client and kept, so onDestroy removes
     * exactly this registration.
     */
    private final LocationCallback relay = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            dispatch(result);
        }
    };

    public final class ForegroundLocationBinder extends Binder {
        public void addListener(LocationCallback callback) {
            listeners.add(callback);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel, so one is created before the builder that
        // names it; older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Location", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        ApplicationInfo app = getApplicationInfo();
        // Called in onCreate, before location updates are requested, so the service is in the
        // foreground first; the notification shows the app's own icon and label.
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(app.icon).setContentTitle(getPackageManager().getApplicationLabel(app))
                .setOngoing(true).build());
        client = LocationServices.getFusedLocationProviderClient(this);
        try {
            // High accuracy every 5000 ms, delivered on the main looper, so dispatch and every
            // listener run on the main thread.
            client.requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000L).build(),
                    relay, Looper.getMainLooper());
        } catch (SecurityException e) {
            log.w("No location permission: " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Hands a location result to every bound listener. */
    public void dispatch(LocationResult result) {
        for (LocationCallback listener : listeners) {
            listener.onLocationResult(result);
        }
    }

    @Override
    public void onDestroy() {
        // Guards the case where onCreate ended before the client was created.
        if (client != null) {
            client.removeLocationUpdates(relay);
        }
        // Cleared so no listener from this instance hears results after the service is gone.
        listeners.clear();
        stopForeground(true);
        super.onDestroy();
    }
}
