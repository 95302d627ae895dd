package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Configurations regarding compass, geomagnetic, accelerometer or GPS sensors.
 */
public class PositionManagerConfiguration extends ConfigurationSection {

    /**
     * Not public, so instances come only from code in this package that already holds a native
     * pointer.
     */
    protected PositionManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * Activity type of the user's movement (such as automotive, fitness, etc.). Algorithms optimise themselves according to the provided type of activity while the activity data is also used on submitted analytics for identifying the mode of movement.
     * @return ActivityTypes enum
     */
    public int getActivityType() {
        // Returned as a raw int. The caller maps it to ActivityTypes.
        return getInteger("activityType");
    }

    /**
     * Reflects the range and level of the signal.
     * @return beacon's power level
     */
    public int getBeaconPowerLevel() {
        return getInteger("beaconPowerLevel");
    }

    /**
     * Number of seconds before which any BLE signal is considered to be lost.
     * @return - number of seconds before beacon devices are considered to be not responsive
     */
    public float getBeaconSilenceTimeInSeconds() {
        return getFloat("beaconSilenceTimeInSeconds");
    }

    /**
     * Accuracy of the compass measurements. Compass sensor may perform inaccurate on environments where magnetic field is disturbed by metal objects, exposed magnetic field sources ...
     * @return accuracy of the compass measurements
     */
    public float getCompassHeadingAccuracy() {
        return getFloat("compassHeadingAccuracy");
    }

    /**
     * Desired GPS readings accuracy mode in background. See GpsAccuracyModes.
     * @return GpsAccuracyModes enum
     */
    public int getGpsAccuracyModeInBackground() {
        // Returned as a raw int. The caller maps it to GpsAccuracyModes, and the foreground value
        // has its own key.
        return getInteger("gpsAccuracyModeInBackground");
    }

    /**
     * Desired GPS readings accuracy mode in foreground. See GpsAccuracyModes.
     * @return GpsAccuracyModes enum
     */
    public int getGpsAccuracyModeInForeground() {
        return getInteger("gpsAccuracyModeInForeground");
    }

    /**
     * Distance filter to use in the GPS sensor - the sensor won't send a new reading if the location updates do not occur within the provided meters.
     * @return distance filter to use in the GPS sensor
     */
    public float getGpsDistanceFilter() {
        return getFloat("gpsDistanceFilter");
    }

    /**
     * Time interval till a location update is expected while android stack is in background.
     * @return time interval till a location update is expected while android stack is in background
     */
    public float getGpsFastestUpdateIntervalInSecondsInBackground() {
        // The background and foreground intervals are read from separate keys, and so are the
        // fastest and regular intervals.
        return getFloat("gpsFastestUpdateIntervalInSecondsInBackground");
    }

    /**
     * Time interval till a location update is expected while android stack is in foreground.
     * @return time interval till a location update is expected while android stack is in foreground
     */
    public float getGpsFastestUpdateIntervalInSecondsInForeground() {
        return getFloat("gpsFastestUpdateIntervalInSecondsInForeground");
    }

    /**
     * Number of seconds before which any GPS signal is considered to be lost.
     * @return number of seconds before the GPS devices is considered to be not responsive
     */
    public float getGpsSilenceTimeInSeconds() {
        return getFloat("gpsSilenceTimeInSeconds");
    }

    /**
     * Time interval between each GPS reading while tracking is active while the android stack in background.
     * @return time interval between each GPS reading while tracking is active while the android stack in background
     */
    public float getGpsUpdateIntervalInSecondsInBackground() {
        return getFloat("gpsUpdateIntervalInSecondsInBackground");
    }

    /**
     * Time interval between each GPS reading while tracking is active while the android stack is in foreground.
     * @return time interval between each GPS reading while tracking is active while the android stack is in foreground
     */
    public float getGpsUpdateIntervalInSecondsInForeground() {
        // The value is in seconds, as the key says, and is independent of the background interval.
        return getFloat("gpsUpdateIntervalInSecondsInForeground");
    }

    /**
     * You may need to change the heading if compass measurements are rotated 90 degrees to left or right due to different positioning of the device's compass chip.
     * @return number-of-degrees difference between the compass chip's base position and a normal compass' base position.
     */
    public float getHeadingOffset() {
        return getFloat("headingOffset");
    }

    /**
     * True if the background use is enabled and initialised. This is important for some applications which uses background features like VPAO.
     * @return whether the background use is enabled and initialised
     */
    public boolean getIsBackgroundPositioningEnabled() {
        return getBoolean("isBackgroundPositioningEnabled");
    }

    /**
     * Compass sensor readings are consumed by the positioning algorithm to calculate an estimate of the direction where the user is facing
     * @return whether compass sensor readings are consumed by the positioning algorithm to calculate an estimate of the direction where the user is facing
     */
    public boolean getIsCompassEnabled() {
        return getBoolean("isCompassEnabled");
    }

    /**
     * True if the CoreBluetooth should be used on Bluetooth related operations like scanning beacons or checking the status of it. Disabling it might be useful when the data from beacons is not needed.
     * @return whether the CoreBluetooth should be used on Bluetooth releated operations like scanning beacons or checking the status of Bluetooth
     */
    public boolean getIsCoreBluetoothEnabled() {
        return getBoolean("isCoreBluetoothEnabled");
    }

    /**
     * True if the CoreLocation should be used on (outdoor-related location, visit, region, etc...) operations. Disabling it might be useful when the data from outdoor sensors is not needed.
     * @return whether the CoreLocation should be used on outdoor-related location, visit, region, etc... operations
     */
    public boolean getIsCoreLocationEnabled() {
        return getBoolean("isCoreLocationEnabled");
    }

    /**
     * True if the CoreMotion should be used on motion related operations like pedometer, activity. Disabling it might be useful when the data from pedometer and other motion sensors are not needed.
     * @return whether the CoreMotion should be used on motion related operations like pedometer, activity.
     */
    public boolean getIsCoreMotionEnabled() {
        return getBoolean("isCoreMotionEnabled");
    }

    /**
     * GPS sensor is a more feature-rich system-sensor than the indoor positioning sensors.
     * @return whether the GPS sensor readings are consumed by the sdk
     */
    public boolean getIsGpsEnabled() {
        return getBoolean("isGpsEnabled");
    }

    /**
     * GPS sensor readings will be used for tracking the user's position indoor if such a building is selected in the PointrSDKBuilder.
     * @return GPS sensor readings will be used for tracking the user's position indoor if such a building is selected
     */
    public boolean getIsGpsTrackingEnabled() {
        return getBoolean("isGpsTrackingEnabled");
    }

    /**
     * GPS sensor readings will be used for tracking the user's position indoor if such a building is selected in the PointrSDKBuilder or it's enabled in the config file. This setting can directly override the value provided by getIsGpsTrackingEnabled function for background scenerios.
     * @return GPS sensor readings will be used for tracking the user's position indoor if such a building is selected. This setting can directly override the value provided by getIsGpsTrackingEnabled function for background scenerios.
     */
    public boolean getIsGpsTrackingEnabledInBackground() {
        // Read from its own key. This getter does not combine the value with isGpsTrackingEnabled.
        return getBoolean("isGpsTrackingEnabledInBackground");
    }

    /**
     * GPS sensor readings will be used for tracking the user's position indoor if such a building is selected in the PointrSDKBuilder or it's enabled in the config file. This setting can directly override the value provided by getIsGpsTrackingEnabled function for foreground scenerios.
     * @return GPS sensor readings will be used for tracking the user's position indoor if such a building is selected. This setting can directly override the value provided by getIsGpsTrackingEnabled function for foreground scenerios.
     */
    public boolean getIsGpsTrackingEnabledInForeground() {
        // Read from its own key. This getter does not combine the value with isGpsTrackingEnabled.
        return getBoolean("isGpsTrackingEnabledInForeground");
    }

    /**
     * In cartography, magnetic declination is the angle from true north represented by magnetic north.
     * @return magnetic declination in cartography
     */
    public float getMagneticDeclination() {
        return getFloat("magneticDeclination");
    }

    /**
     * Internal id of the outdoor building whose first level's walkable area is used for outdoor pathfinding.
     * @return internal id of the outdoor building whose first level's walkable area is used for outdoor pathfinding
     */
    public int getOutdoorBuildingInternalIdentifier() {
        // A raw internal identifier. No lookup or check is done here.
        return getInteger("outdoorBuildingInternalIdentifier");
    }

    /**
     * Internal identifier of the facility which is the parent facility of the building which it's first level's walkable area is used for outdoor pathfinding.
     * @return internal identifier of the facility which is the parent facility of the building which it's first level's walkable area is used for outdoor pathfinding
     */
    public int getOutdoorFacilityInternalIdentifier() {
        return getInteger("outdoorFacilityInternalIdentifier");
    }

    /**
     * Index of the outdoor level which it's walkable area is used for path calculations. This property is usually used for cases where an outdoor area like parking lot is already mapped within an indoor facility. To make use of it on user's continuous route, this property is used.
     * @return index of the outdoor level which it's walkable area is used for path calculations
     */
    public int getOutdoorLevelIndex() {
        // The same key name appears in PathManagerConfiguration, but it is read through this
        // section, so the two values can differ.
        return getInteger("outdoorLevelIndex");
    }

    /**
     * True if the user will be able to change the device motion from portrait to landscape and vice versa. Otherwise the device orientation will be locked (for iOS) and the screen will stay in portrait.
     * @return whether the device can be rotated from portrait to landscape and vice versa
     */
    public boolean getShouldAllowLandscapeDeviceOrientations() {
        return getBoolean("shouldAllowLandscapeDeviceOrientations");
    }

    /**
     * True if the app can be positioned while not being in foreground.
     * @return whether the app can be positioned while not being in foreground
     */
    public boolean getShouldEnablePositioningInBackground() {
        return getBoolean("shouldEnablePositioningInBackground");
    }


    /**
     * When this flag is enabled, the BLE service is restarted when the position manager detects that BLE has been stopped unexpectedly on android devices.
     * @return the BLE service is restarted when the position manager detects that BLE has been stopped unexpectedly on android devices
     */
    public boolean getShouldRestartBleWhenCorrupted() {
        return getBoolean("shouldRestartBleWhenCorrupted");
    }

    /**
     * Time interval from the noization of any relevant sensor considered to be graceful before triggering position uncertainty.
     * @return time interval from the noization of any relevant sensor considered to be graceful before triggering position uncertainty
     */
    public float getThresholdForFadingPositionInSeconds() {
        return getFloat("thresholdForFadingPositionInSeconds");
    }

    /**
     * Threshold of position reliability after which user position is considered to be definitely invalid.
     * @return threshold of position reliability after which user position is considered to be definitely invalid
     */
    public float getThresholdForInvalidatingPosition() {
        // No unit is given in the key, unlike the seconds-based fading and losing thresholds.
        return getFloat("thresholdForInvalidatingPosition");
    }

    /**
     * Time interval from the noization of any relevant sensor before triggering position uncertainty.
     * @return time interval from the noization of any relevant sensor before triggering position uncertainty
     */
    public float getThresholdForLosingPositionInSeconds() {
        // The value is in seconds. Nothing here keeps it ordered against
        // thresholdForFadingPositionInSeconds.
        return getFloat("thresholdForLosingPositionInSeconds");
    }

    /**
     * Alternative rasterisation for outdoor areas is to use the level geometry that has 'Building' type as the walkable areas. Activating it will enable the mode.
     * @return whether rasterised data of the levels with the type 'Building' are consumed by pedestrian tracking logic as obstacle geometries
     */
    public boolean getUseBuildingGeometriesAsOutdoorObstacles() {
        return getBoolean("useBuildingGeometriesAsOutdoorObstacles");
    }

}
