/*
 * Exposes the geofence section of a configuration as typed read-only getters. Each getter fetches
 * one value by its string key through the inherited getInteger, getFloat or getBoolean helper of
 * ConfigurationSection. The section is bound to the CppSharedPtr given to the constructor, so
 * every getter reads from that shared object rather than from Java fields.
 * MutableGeofenceManagerConfiguration extends this class and writes the same key strings with
 * setters of the matching type, so a getter and its setter must keep identical keys to see each
 * other's values.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class GeofenceManagerConfiguration extends ConfigurationSection {

    /**
     * Protected, so instances are created only from this package or by subclasses such as
     * MutableGeofenceManagerConfiguration.
     */
    protected GeofenceManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * The scan-period keys are read as int, while the timing and distance keys below are read as
     * float; each setter in the mutable subclass uses the same type for its key.
     */
    public int getBetweenScanPeriodBackground() {
        return getInteger("betweenScanPeriodBackground");
    }

    public int getBetweenScanPeriodForeground() {
        return getInteger("betweenScanPeriodForeground");
    }

    public float getGeofenceRecheckingPeriodInSeconds() {
        return getFloat("geofenceRecheckingPeriodInSeconds");
    }

    public float getGeofenceWindowDurationInSeconds() {
        return getFloat("geofenceWindowDurationInSeconds");
    }

    public int getGeofencesToRegisterMaxCountAndroid() {
        return getInteger("geofencesToRegisterMaxCountAndroid");
    }

    public float getGeofencesToRegisterMaxDistanceInMeters() {
        return getFloat("geofencesToRegisterMaxDistanceInMeters");
    }

    public float getGlobalGeofenceDistanceToleranceForEnter() {
        return getFloat("globalGeofenceDistanceToleranceForEnter");
    }

    public float getGlobalGeofenceDistanceToleranceForExit() {
        return getFloat("globalGeofenceDistanceToleranceForExit");
    }

    public float getGlobalGeofenceIgnorePeriodSinceLastTriggerInSeconds() {
        return getFloat("globalGeofenceIgnorePeriodSinceLastTriggerInSeconds");
    }

    public boolean getIsGlobalGeofencingEnabled() {
        return getBoolean("isGlobalGeofencingEnabled");
    }

    public boolean getIsGlobalGeofencingNativeOnlyAndroid() {
        return getBoolean("isGlobalGeofencingNativeOnlyAndroid");
    }

    public boolean getIsLevelGeofencingEnabled() {
        return getBoolean("isLevelGeofencingEnabled");
    }

    public float getLevelGeofenceDistanceToleranceForEnter() {
        return getFloat("levelGeofenceDistanceToleranceForEnter");
    }

    public float getLevelGeofenceDistanceToleranceForExit() {
        return getFloat("levelGeofenceDistanceToleranceForExit");
    }

    public float getLevelGeofenceIgnorePeriodSinceLastTriggerInSeconds() {
        return getFloat("levelGeofenceIgnorePeriodSinceLastTriggerInSeconds");
    }

    /**
     * locationWorstAccuracyAccepted and regionTimeoutInterval have no unit suffix in their keys,
     * unlike the neighbouring InSeconds and InMeters keys, and the getter applies no conversion.
     */
    public float getLocationWorstAccuracyAccepted() {
        return getFloat("locationWorstAccuracyAccepted");
    }

    public float getRegionTimeoutInterval() {
        return getFloat("regionTimeoutInterval");
    }

    public int getScanPeriodBackground() {
        return getInteger("scanPeriodBackground");
    }

    public int getScanPeriodForeground() {
        return getInteger("scanPeriodForeground");
    }

    public boolean getShouldUploadGlobalGeofenceStateUpdates() {
        return getBoolean("shouldUploadGlobalGeofenceStateUpdates");
    }

    public boolean getShouldUploadLevelGeofenceStateUpdates() {
        return getBoolean("shouldUploadLevelGeofenceStateUpdates");
    }

    public float getSignificantGPSChangeThresholdInMeters() {
        return getFloat("significantGPSChangeThresholdInMeters");
    }
}
