/*
 * Starts the app's own ForegroundLocationService subclass as a foreground service and binds to it,
 * so a LocationCallback can be registered with the running service. A process-wide instance is
 * created lazily. bindToLocationService looks up the subclass and runs canStartService. If the
 * checks pass, it starts the service, then binds with a LocationServiceConnection. That connection
 * adds the callback once the binder arrives. unbindFromLocationService undoes both steps: it
 * unbinds the connection and stops the service.
 */
package com.ralrelix.sdk.places;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.ralrelix.android.ForegroundLocationService;
import com.google.android.gms.location.LocationCallback;
import com.ralrelix.sdk.device.ServiceClassFinder;
import com.ralrelix.sdk.logging.ComponentLogger;
import com.ralrelix.sdk.logging.DebugLogger;

import java.util.HashSet;

public final class ForegroundServiceStarter {
    public static final ComponentLogger warnLogger =
            new ComponentLogger(ForegroundServiceStarter.class.getName());
    public static final DebugLogger sdkLogger =
            new DebugLogger(ForegroundServiceStarter.class.getName());

    public static ForegroundServiceStarter instance;

    public final HashSet pendingListeners = new HashSet<>();

    /**
     * Synchronized so that concurrent first calls cannot each create their own instance.
     */
    public static synchronized ForegroundServiceStarter getInstance() {
        if (instance == null) {
            instance = new ForegroundServiceStarter();
        }
        return instance;
    }

    /**
     * Starts the app's ForegroundLocationService subclass and binds to it; the callback hears each fix once bound.
     * Null when the service can't be started.
     */
    public final LocationServiceConnection bindToLocationService(Context context, LocationCallback callback) {
        Class<?> serviceClass = ServiceClassFinder.findServiceClass(context, ForegroundLocationService.class);
        if (!canStartService(context, serviceClass)) {
            return null;
        }
        Intent intent = new Intent(context, serviceClass);
        // The service is started before binding, so it keeps running when the binding is later
        // dropped. That is why unbindFromLocationService must stop it explicitly.
        ContextCompat.startForegroundService(context, intent);
        LocationServiceConnection connection = new LocationServiceConnection(callback);
        // If binding fails, the service that was just started is stopped again. Otherwise it would
        // keep running with no listener attached.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            context.stopService(intent);
            return null;
        }
        return connection;
    }

    /**
     * A null connection only skips the unbind step. The service is still stopped whenever the
     * subclass can be found.
     */
    public final void unbindFromLocationService(Context context, LocationServiceConnection connection) {
        if (connection != null) {
            context.unbindService(connection);
        }
        Class<?> serviceClass = ServiceClassFinder.findServiceClass(context, ForegroundLocationService.class);
        if (serviceClass != null) {
            context.stopService(new Intent(context, serviceClass));
        }
    }

    /**
     * Holds the callback until the service connects, then hands it to the binder. Nothing is
     * removed on disconnect.
     */
    public static final class LocationServiceConnection implements ServiceConnection {
        public final LocationCallback callback;

        public LocationServiceConnection(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            sdkLogger.getClass();

            // The cast assumes the IBinder comes from ForegroundLocationService. Any other binder
            // type throws ClassCastException here.
            ForegroundLocationService.ForegroundLocationBinder binder =
                    (ForegroundLocationService.ForegroundLocationBinder) service;
            binder.addListener(this.callback);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            sdkLogger.getClass();
        }
    }

    /**
     * Checks run in a fixed order: subclass present, fine-location permission granted,
     * foreground-service permission held. The first failing check logs its warning and returns
     * false, so at most one warning is logged per call. A non-zero result from checkSelfPermission
     * means the permission is denied.
     */
    public final boolean canStartService(Context context, Class<?> clazz) {
        if (clazz == null) {
            ComponentLogger componentLogger = warnLogger;
            Object[] args = new Object[0];
            componentLogger.logger.warn("Unable to start Foreground Location Monitoring Service -- Could not find enabled ForegroundLocationService subclass in manifest",
                    args);
            return false;
        } else if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            ComponentLogger componentLogger = warnLogger;
            Object[] args = new Object[0];
            componentLogger.logger.warn("Unable to start Foreground Location Monitoring Service -- ACCESS_FINE_LOCATION permission not granted by user",
                    args);
            return false;
        } else if (ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE") != 0) {
            ComponentLogger componentLogger = warnLogger;
            Object[] args = new Object[0];
            componentLogger.logger.warn("Unable to start Foreground Location Monitoring Service -- FOREGROUND_SERVICE permission not specified in manifest",
                    args);
            return false;
        } else {
            return true;
        }
    }
}
