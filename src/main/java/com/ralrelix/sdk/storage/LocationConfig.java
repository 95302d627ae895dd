package com.ralrelix.sdk.storage;

import com.ralrelix.internal.protocol.UserLocationGeofenceMode;
import com.ralrelix.protocol.ApplicationConfiguration;
import com.ralrelix.protocol.LocationRequestPriority;

import java.util.concurrent.TimeUnit;

/**
 * The server's application configuration as last stored, with defaults for unset values.
 */
public class LocationConfig {

    public static final long defaultFlpUpdateIntervalMillis = TimeUnit.MINUTES.toMillis(5);
    public static final LocationRequestPriority defaultLocationRequestPriority = LocationRequestPriority.BALANCED_POWER_ACCURACY;

    public final AppConfig store;
    public ApplicationConfiguration config = new ApplicationConfiguration();

    public LocationConfig(AppConfig store) {
        this.store = store;
        refresh();
    }

    /**
     * Whether a configuration has been fetched from the server.
     */
    public boolean isFetched() {
        return store.get("Application_Configuration", ApplicationConfiguration.class) != null;
    }

    /**
     * Whether breadcrumbs (the device's location fixes) are collected and uploaded: the configuration's
     * "breadcrumbsEnabled", off by default.
     */
    public boolean isEnabled() {
        return getBoolean(config.getBreadcrumbsEnabled(), false);
    }

    public void refresh() {
        ApplicationConfiguration stored = store.get("Application_Configuration", ApplicationConfiguration.class);
        if (stored != null) {
            config = stored;
        }
    }

    /**
     * The geofences around the user's location; both unless the configuration says otherwise.
     */
    public UserLocationGeofenceMode getGeofenceMode() {
        UserLocationGeofenceMode mode = config.getAndroidUserLocationGeofenceMode();
        return mode != null ? mode : UserLocationGeofenceMode.SMALL_AND_LARGE;
    }

    /**
     * Tells the listener, under the key, each time a new application configuration is stored.
     */
    public void addListener(final ConfigChangeListener listener, final String key) {
        store.addListener(new PersistListener() {
            @Override
            public void onPersist(String storedKey, Object value) {
                refresh();
                listener.onConfigChanged(key, value);
            }
        }, "Application_Configuration");
    }

    /**
     * Meters added to a fix's accuracy before it decides a place entry or exit; 20 unless configured.
     */
    public int getBaseAccuracy() {
        refresh();
        return resolveInt(config.getAndroidBaseAccuracy(), 20);
    }

    public boolean getBoolean(Boolean value, boolean defaultValue) {
        return value != null ? value : defaultValue;
    }

    public int resolveInt(Integer value, int defaultValue) {
        return value != null ? value : defaultValue;
    }

    public long longOrDefault(Long value, long defaultValue) {
        return value != null ? value : defaultValue;
    }
}
