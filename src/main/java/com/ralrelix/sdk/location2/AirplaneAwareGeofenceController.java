/*
 * Decides whether geofencing should run. It starts GeofenceManager, or stops it together with the
 * fused location updater. It re-evaluates when the availability monitor reports available, when
 * updateState is called and when a watched config key changes. Geofence tuning keys force a
 * restart even while running; allowGeofence and overrideGeofence only start it when it is stopped.
 */
package com.ralrelix.sdk.location2;

import android.content.Context;
import android.provider.Settings;

import com.ralrelix.sdk.geofence.FusedLocationUpdater;
import com.ralrelix.sdk.geofence.GeofenceManager;
import com.ralrelix.sdk.location.BaseLocationController;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.provider.GeofenceAvailabilityListener;
import com.ralrelix.sdk.provider.GeofenceAvailabilityMonitor;
import com.ralrelix.sdk.state.SystemStateReader;
import com.ralrelix.sdk.storage.LocationConfig;

public final class AirplaneAwareGeofenceController extends BaseLocationController implements GeofenceAvailabilityListener {

    public static final SdkLogger logger;

    public final GeofenceAvailabilityMonitor availabilityMonitor;

    static {
        String name = AirplaneAwareGeofenceController.class.getName();
        logger = new SdkLogger(name);
    }

    public AirplaneAwareGeofenceController(Context context, SystemStateReader systemStateReader, LocationConfig locationConfig, GeofenceAvailabilityMonitor availabilityMonitor) {
        super(context, locationConfig);
        this.availabilityMonitor = availabilityMonitor;
        // Callbacks can arrive as soon as these registrations are made. The three keys are the
        // ones onConfigChanged answers with a forced start.
        availabilityMonitor.addListener(this);
        locationConfig.addListener(this, "android_flp_update_interval_millis");
        locationConfig.addListener(this, "android_place_geofence_enabled");
        locationConfig.addListener(this, "android_user_location_geofence_mode");
    }

    // Geofencing runs only while enabled, out of airplane mode, permitted and available
    public final void applyGeofenceState(boolean forceStart) {
        logger.getClass();
        // Availability must be exactly Boolean.TRUE, so null counts as unavailable. A missing
        // airplane_mode_on setting is read as 0, meaning off.
        if (!isEnabled() || Settings.System.getInt(this.contentResolver, "airplane_mode_on", 0) != 0 || !hasLocationPermission() || !Boolean.TRUE.equals(this.availabilityMonitor.isAvailable())) {
            // Stops the fused updates and then the manager, each only if it reports running.
            if (getGeofenceProvider().isRunning()) {
                logger.getClass();
                getGeofenceProvider().new RemoveUpdatesTask().call();
            }
            if (GeofenceManager.getInstance().isRunning()) {
                logger.getClass();
                GeofenceManager.getInstance().stop();
                return;
            }
            return;
        }
        // Either component running counts as active, and then only a forced call restarts the
        // manager.
        if (GeofenceManager.getInstance().isRunning() || getGeofenceProvider().isRunning()) {
            if (forceStart) {
                logger.getClass();
                GeofenceManager.getInstance().start();
                return;
            }
            return;
        }
        logger.getClass();
        // Nothing is running, so geofencing starts whatever forceStart says.
        GeofenceManager.getInstance().start();
    }

    @Override
    public final void updateState() {
        applyGeofenceState(false);
    }

    public final FusedLocationUpdater getGeofenceProvider() {
        // Reads the static instance on every call; LocationServiceComponent calls
        // FusedLocationUpdater.init before constructing this controller.
        if (FusedLocationUpdater.instance == null) {
            FusedLocationUpdater.logger.getClass();
        }
        return FusedLocationUpdater.instance;
    }

    @Override
    public final void onAvailabilityChanged(Boolean available) {
        if (available != null) {
            // Only a true report re-applies state; false or null leave any stopping to the next
            // evaluation.
            if (available.booleanValue()) {
                logger.getClass();
                applyGeofenceState(false);
                return;
            }
            logger.getClass();
            return;
        }
        logger.getClass();
    }

    @Override
    public final void onConfigChanged(String key, Object value) {
        if (key != null) {
            switch (key) {
                case "android_place_geofence_enabled":
                case "android_flp_update_interval_millis":
                case "android_user_location_geofence_mode":
                    // Forces start() even while running, so the manager is started again after the
                    // setting changes.
                    applyGeofenceState(true);
                    break;
                default:
                    break;
            }
            // These keys are checked separately and never force a restart.
            if ("allowGeofence".equals(key) || "overrideGeofence".equals(key)) {
                applyGeofenceState(false);
            }
        }
    }
}
