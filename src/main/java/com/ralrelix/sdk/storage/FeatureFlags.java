package com.ralrelix.sdk.storage;

/**
 * Whether the analytics events are collected and uploaded: the configuration's "analyticsEnabled", on by default.
 */
public final class FeatureFlags {

    public final LocationConfig config;

    public FeatureFlags(LocationConfig config) {
        this.config = config;
    }

    public boolean isEnabled() {
        config.refresh();
        return config.getBoolean(config.config.getAnalyticsEnabled(), true);
    }
}
