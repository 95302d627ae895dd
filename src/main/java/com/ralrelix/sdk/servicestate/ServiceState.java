/*
 * Decides a service status from registration, a server-side override mode and local location
 * settings, and reduces it to an on/off answer. Subclasses supply isEnabledByServer and must also
 * be PlaceCacheHolder instances, because getState casts this to reach the location config and
 * settings; otherwise the cast throws ClassCastException once the app is registered. Each lookup
 * refreshes the location config before reading it, so results track the latest stored values.
 */
package com.ralrelix.sdk.servicestate;

import com.ralrelix.internal.protocol.ServiceOverrideState;
import com.ralrelix.sdk.place.PlaceCacheHolder;
import com.ralrelix.sdk.storage.AppConfig;
import com.ralrelix.sdk.storage.LocationConfig;

public abstract class ServiceState {

    public final AppConfig settings;

    public ServiceState(AppConfig settings) {
        this.settings = settings;
    }

    /**
     * Unregistered apps stop at NOT_REGISTERED. Otherwise OFF gives DISABLED_BY_SERVER, any mode
     * other than ON, OFF or NOT_SET gives DISABLED, and ON tries ENABLED, then ENABLED_BY_SERVER,
     * before the local fallback.
     */
    public final ServiceStatus getState() {
        ServiceStatus state = null;
        if (!settings.isRegistered()) {
            state = ServiceStatus.NOT_REGISTERED;
        } else {
            LocationConfig locationConfig = ((PlaceCacheHolder)this).locationConfig;
            locationConfig.refresh();
            String overrideEstablishedLocations = locationConfig.settings.getOverrideEstablishedLocations();
            // A missing override string is passed as "default" rather than null.
            ServiceOverrideState override_mode = locationConfig.resolveOverrideState(overrideEstablishedLocations == null ? "default" : overrideEstablishedLocations);
            switch (override_mode) {
                case ON:
                    if (((PlaceCacheHolder)this).settings.isEstablishedLocationsEnabled()) {
                        LocationConfig config = ((PlaceCacheHolder)this).locationConfig;
                        config.refresh();
                        if (config.resolveBoolean(config.settings.isAllowEstablishedLocations(), true)) {
                            state = ServiceStatus.ENABLED;
                        }
                    }
                    if (state == null && isEnabledByServer()) {
                        state = ServiceStatus.ENABLED_BY_SERVER;
                    }
                    break;
                case NOT_SET:
                    break;
                case OFF:
                    state = ServiceStatus.DISABLED_BY_SERVER;
                    break;
                default:
                    state = ServiceStatus.DISABLED;
            }
            // Undecided ON and NOT_SET fall back to the local settings
            if (state == null) {
                if (((PlaceCacheHolder)this).settings.isEstablishedLocationsEnabled()) {
                    LocationConfig config = ((PlaceCacheHolder)this).locationConfig;
                    config.refresh();
                    if (config.resolveBoolean(config.settings.isAllowEstablishedLocations(), true)) {
                        state = ServiceStatus.ENABLED;
                    } else {
                        // Locally enabled but not allowed by the resolved setting, where true is
                        // the fallback argument.
                        state = ServiceStatus.DISABLED_BY_MANAGER;
                    }
                } else {
                    state = ServiceStatus.DISABLED;
                }
            }
        }
        return state;
    }

    public abstract boolean isEnabledByServer();

    /**
     * Reordering the ServiceStatus constants changes this result, since it compares ordinals
     * rather than names.
     */
    public final boolean isEnabled() {
        // ordinals 1 and 2 are the enabled states
        int ordinal = getState().ordinal();
        return ordinal == 1 || ordinal == 2;
    }

}
