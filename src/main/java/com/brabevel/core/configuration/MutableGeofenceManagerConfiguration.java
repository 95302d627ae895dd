/*
 * Makes the geofence section writable. Each setter stores one value under the same key that the
 * matching getter in GeofenceManagerConfiguration reads, using setInteger, setFloat or setBoolean
 * to match that getter's type. Both classes work on the section bound to one CppSharedPtr, so a
 * value written here is read back by the getter on this object as long as the inherited helpers
 * store and fetch by key. The setters pass values through as given, with no range or sign test in
 * this class.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableGeofenceManagerConfiguration extends GeofenceManagerConfiguration {

    protected MutableGeofenceManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * Scan periods are stored as int while the geofence timing and distance values below are
     * float, so a fractional period has to be rounded by the caller before this call.
     */
    public void setBetweenScanPeriodBackground(int value) {
        setInteger("betweenScanPeriodBackground", value);
    }

    public void setBetweenScanPeriodForeground(int value) {
        setInteger("betweenScanPeriodForeground", value);
    }

    public void setGeofenceRecheckingPeriodInSeconds(float value) {
        setFloat("geofenceRecheckingPeriodInSeconds", value);
    }

    public void setGeofenceWindowDurationInSeconds(float value) {
        setFloat("geofenceWindowDurationInSeconds", value);
    }

    public void setGeofencesToRegisterMaxCountAndroid(int value) {
        setInteger("geofencesToRegisterMaxCountAndroid", value);
    }

    public void setGeofencesToRegisterMaxDistanceInMeters(float value) {
        setFloat("geofencesToRegisterMaxDistanceInMeters", value);
    }

    /**
     * Enter and exit tolerances are separate keys for both the global and the level variant, so
     * changing one of the four leaves the other three unchanged.
     */
    public void setGlobalGeofenceDistanceToleranceForEnter(float value) {
        setFloat("globalGeofenceDistanceToleranceForEnter", value);
    }

    public void setGlobalGeofenceDistanceToleranceForExit(float value) {
        setFloat("globalGeofenceDistanceToleranceForExit", value);
    }

    public void setGlobalGeofenceIgnorePeriodSinceLastTriggerInSeconds(float value) {
        setFloat("globalGeofenceIgnorePeriodSinceLastTriggerInSeconds", value);
    }

    public void setIsGlobalGeofencingEnabled(boolean value) {
        setBoolean("isGlobalGeofencingEnabled", value);
    }

    public void setIsGlobalGeofencingNativeOnlyAndroid(boolean value) {
        setBoolean("isGlobalGeofencingNativeOnlyAndroid", value);
    }

    public void setIsLevelGeofencingEnabled(boolean value) {
        setBoolean("isLevelGeofencingEnabled", value);
    }

    public void setLevelGeofenceDistanceToleranceForEnter(float value) {
        setFloat("levelGeofenceDistanceToleranceForEnter", value);
    }

    public void setLevelGeofenceDistanceToleranceForExit(float value) {
        setFloat("levelGeofenceDistanceToleranceForExit", value);
    }

    public void setLevelGeofenceIgnorePeriodSinceLastTriggerInSeconds(float value) {
        setFloat("levelGeofenceIgnorePeriodSinceLastTriggerInSeconds", value);
    }

    public void setLocationWorstAccuracyAccepted(float value) {
        setFloat("locationWorstAccuracyAccepted", value);
    }

    /**
     * The regionTimeoutInterval key carries no unit suffix; the float is stored exactly as passed.
     */
    public void setRegionTimeoutInterval(float value) {
        setFloat("regionTimeoutInterval", value);
    }

    public void setScanPeriodBackground(int value) {
        setInteger("scanPeriodBackground", value);
    }

    public void setScanPeriodForeground(int value) {
        setInteger("scanPeriodForeground", value);
    }

    public void setShouldUploadGlobalGeofenceStateUpdates(boolean value) {
        setBoolean("shouldUploadGlobalGeofenceStateUpdates", value);
    }

    public void setShouldUploadLevelGeofenceStateUpdates(boolean value) {
        setBoolean("shouldUploadLevelGeofenceStateUpdates", value);
    }

    public void setSignificantGPSChangeThresholdInMeters(float value) {
        setFloat("significantGPSChangeThresholdInMeters", value);
    }
}
