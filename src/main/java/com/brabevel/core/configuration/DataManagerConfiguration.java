package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Contains the data manager configuration
 */
public class DataManagerConfiguration extends ConfigurationSection {
    /**
     * Protected so that only Configuration, in the same package, builds this from the native data
     * manager section handle.
     */
    protected DataManagerConfiguration(CppSharedPtr cppConfigurationSection) {
        super(cppConfigurationSection);
    }

    /**
     * Gets the amount of seconds after which the data cache is considered stale
     *
     * @return Cache max age
     */
    public int getDataCacheMaxAgeSeconds() {
        // The value is in seconds, for example 3600 means the cache goes stale after one hour. As
        // an int it tops out near 68 years.
        return getInteger("dataCacheMaxAgeSeconds");
    }

    /**
     * Gets whether uploading beacon statuses is enabled
     *
     * @return whether or not beacon statuses upload is enabled
     */
    public boolean getIsBeaconStatusesUploadEnabled() {
        return getBoolean("isBeaconStatusesUploadEnabled");
    }

    /**
     * Whether or not an upload for native feature availability is enabled
     *
     * @return isNativeFeatureAvailabilityUploadEnabled
     */
    public boolean getIsNativeFeatureAvailabilityUploadEnabled() {
        return getBoolean("isNativeFeatureAvailabilityUploadEnabled");
    }
}
