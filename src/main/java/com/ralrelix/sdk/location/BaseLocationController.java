/*
 * A base for location controllers that decides, from the shared SDK configuration, whether
 * location updates should run and whether the permission is held. Both checks read
 * SdkComponents.getInstance(), so a subclass may only call them after the SDK was created.
 */
package com.ralrelix.sdk.location;

import android.content.ContentResolver;
import android.content.Context;

import com.ralrelix.sdk.lifecycle.SdkComponents;
import com.ralrelix.sdk.storage.ConfigChangeListener;
import com.ralrelix.sdk.storage.LocationConfig;

/**
 * A location controller that follows the configuration: location runs while places are monitored and allowed,
 * geofencing is configured on, and the location permission is held.
 */
public abstract class BaseLocationController implements LocationController, ConfigChangeListener {

    public final Context context;
    public final LocationConfig locationConfig;
    public final ContentResolver contentResolver;

    public BaseLocationController(Context context, LocationConfig locationConfig) {
        this.context = context;
        this.locationConfig = locationConfig;
        this.contentResolver = context.getContentResolver();
    }

    /**
     * True only when places are monitored and allowed, and geofencing is on either through the
     * configured geofencing flag, read with true as its fallback, or through a geofence mode other
     * than OFF.
     */
    public boolean isEnabled() {
        SdkComponents components = SdkComponents.getInstance();
        return components.appConfig.isPlacesMonitoring() && components.privacyProcessor.isPlacesAllowed()
                && (locationConfig.getBoolean(locationConfig.config.isAndroidPlaceGeofencingEnabled(), true)
                || locationConfig.getGeofenceMode() != com.ralrelix.internal.protocol.UserLocationGeofenceMode.OFF);
    }

    /**
     * Delegates to the SDK's shared location permission checker.
     */
    public boolean hasLocationPermission() {
        return SdkComponents.getInstance().permissionChecker.hasLocationPermission();
    }
}
