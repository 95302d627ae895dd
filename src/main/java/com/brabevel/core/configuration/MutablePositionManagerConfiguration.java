/*
 * Makes the position-manager section writable, one setter per key, each forwarding its argument
 * through the inherited setInteger, setFloat or setBoolean helper of the shared native section.
 * Nothing here validates or converts a value, and no setter reads or changes any other key, so
 * related settings must each be set on their own. The int-typed keys, such as activityType and the
 * GPS accuracy modes, are passed on as raw numbers, and this class defines no constants for them.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutablePositionManagerConfiguration extends PositionManagerConfiguration {

    protected MutablePositionManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public void setActivityType(int value) {
        setInteger("activityType", value);
    }

    public void setBeaconPowerLevel(int value) {
        setInteger("beaconPowerLevel", value);
    }

    public void setBeaconSilenceTimeInSeconds(float value) {
        setFloat("beaconSilenceTimeInSeconds", value);
    }

    public void setGpsAccuracyModeInBackground(int value) {
        setInteger("gpsAccuracyModeInBackground", value);
    }

    public void setGpsAccuracyModeInForeground(int value) {
        setInteger("gpsAccuracyModeInForeground", value);
    }

    /**
     * Fastest and regular GPS update intervals exist separately for foreground and background,
     * four keys in all; setting a foreground value leaves the matching background one unchanged.
     */
    public void setGpsFastestUpdateIntervalInSecondsInBackground(float value) {
        setFloat("gpsFastestUpdateIntervalInSecondsInBackground", value);
    }

    public void setGpsFastestUpdateIntervalInSecondsInForeground(float value) {
        setFloat("gpsFastestUpdateIntervalInSecondsInForeground", value);
    }

    public void setGpsSilenceTimeInSeconds(float value) {
        setFloat("gpsSilenceTimeInSeconds", value);
    }

    public void setGpsUpdateIntervalInSecondsInBackground(float value) {
        setFloat("gpsUpdateIntervalInSecondsInBackground", value);
    }

    public void setGpsUpdateIntervalInSecondsInForeground(float value) {
        setFloat("gpsUpdateIntervalInSecondsInForeground", value);
    }

    public void setHeadingOffset(float value) {
        setFloat("headingOffset", value);
    }

    public void setIsBackgroundPositioningEnabled(boolean value) {
        setBoolean("isBackgroundPositioningEnabled", value);
    }

    public void setIsCompassEnabled(boolean value) {
        setBoolean("isCompassEnabled", value);
    }

    public void setIsCoreBluetoothEnabled(boolean value) {
        setBoolean("isCoreBluetoothEnabled", value);
    }

    public void setIsCoreLocationEnabled(boolean value) {
        setBoolean("isCoreLocationEnabled", value);
    }

    public void setIsCoreMotionEnabled(boolean value) {
        setBoolean("isCoreMotionEnabled", value);
    }

    public void setIsGpsEnabled(boolean value) {
        setBoolean("isGpsEnabled", value);
    }

    /**
     * isGpsTrackingEnabled and its InBackground and InForeground variants are three independent
     * keys; this class does not derive one from the others.
     */
    public void setIsGpsTrackingEnabled(boolean value) {
        setBoolean("isGpsTrackingEnabled", value);
    }

    public void setIsGpsTrackingEnabledInBackground(boolean value) {
        setBoolean("isGpsTrackingEnabledInBackground", value);
    }

    public void setIsGpsTrackingEnabledInForeground(boolean value) {
        setBoolean("isGpsTrackingEnabledInForeground", value);
    }

    public void setShouldAllowLandscapeDeviceOrientations(boolean value) {
        setBoolean("shouldAllowLandscapeDeviceOrientations", value);
    }

    /**
     * shouldEnablePositioningInBackground and isBackgroundPositioningEnabled are likewise distinct
     * keys, each written on its own.
     */
    public void setShouldEnablePositioningInBackground(boolean value) {
        setBoolean("shouldEnablePositioningInBackground", value);
    }

    public void setShouldRestartBleWhenCorrupted(boolean value) {
        setBoolean("shouldRestartBleWhenCorrupted", value);
    }

    /**
     * The fading and losing thresholds carry an InSeconds suffix while
     * thresholdForInvalidatingPosition does not; all three are floats stored as passed.
     */
    public void setThresholdForFadingPositionInSeconds(float value) {
        setFloat("thresholdForFadingPositionInSeconds", value);
    }

    public void setThresholdForInvalidatingPosition(float value) {
        setFloat("thresholdForInvalidatingPosition", value);
    }

    public void setThresholdForLosingPositionInSeconds(float value) {
        setFloat("thresholdForLosingPositionInSeconds", value);
    }
}
