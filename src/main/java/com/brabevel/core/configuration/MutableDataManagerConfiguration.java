/*
 * Adds setters for three data-manager keys to DataManagerConfiguration; each call writes one value
 * by key through the inherited setInteger or setBoolean helper on the section's shared native
 * handle.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableDataManagerConfiguration extends DataManagerConfiguration {

    protected MutableDataManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public void setDataCacheMaxAgeSeconds(int value) {
        setInteger("dataCacheMaxAgeSeconds", value);
    }

    public void setIsBeaconStatusesUploadEnabled(boolean value) {
        setBoolean("isBeaconStatusesUploadEnabled", value);
    }

    public void setIsNativeFeatureAvailabilityUploadEnabled(boolean value) {
        setBoolean("isNativeFeatureAvailabilityUploadEnabled", value);
    }
}
