package com.ralrelix.sdk.storage;

import com.ralrelix.protocol.ApplicationConfiguration;

/**
 * The server's application configuration as last stored, with defaults for unset values.
 */
public class LocationConfig {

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

    public void refresh() {
        ApplicationConfiguration stored = store.get("Application_Configuration", ApplicationConfiguration.class);
        if (stored != null) {
            config = stored;
        }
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
