/*
 * Gathers one mutable wrapper per configuration section, each built around the native handle
 * returned by the matching getCpp...Configuration method of ConfigurationWrapper. Callers fetch a
 * section through its getter and change values with that section's setters, which write through
 * the shared handle instead of into a Java-side copy. The twelve sections are created once per
 * MutableConfiguration and held in final fields, so every call to a getter returns the same
 * object.
 */
package com.brabevel.core.configuration;

public class MutableConfiguration extends ConfigurationWrapper {
    /**
     * Field initializers run after the ConfigurationWrapper constructor has returned, so each
     * getCpp...Configuration call sees a fully built superclass; they then run top to bottom in
     * this declaration order, which differs from the order of the getters below. The wrappers can
     * be constructed here because their constructors are protected and this class is in their
     * package.
     */
    private final MutableAppStateManagerConfiguration appStateManagerConfiguration = new MutableAppStateManagerConfiguration(getCppAppStateManagerConfiguration());
    private final MutableDataManagerConfiguration dataManagerConfiguration = new MutableDataManagerConfiguration(getCppDataManagerConfiguration());
    private final MutableGeofenceManagerConfiguration geofenceManagerConfiguration = new MutableGeofenceManagerConfiguration(getCppGeofenceManagerConfiguration());
    private final MutableLocationSharingConfiguration locationSharingConfiguration = new MutableLocationSharingConfiguration(getCppLocationSharingConfiguration());
    private final MutablePathManagerConfiguration pathManagerConfiguration = new MutablePathManagerConfiguration(getCppPathManagerConfiguration());
    private final MutablePoiManagerConfiguration poiManagerConfiguration = new MutablePoiManagerConfiguration(getCppPoiManagerConfiguration());
    private final MutablePositionManagerConfiguration positionManagerConfiguration = new MutablePositionManagerConfiguration(getCppPositionManagerConfiguration());
    private final MutableSdkConfiguration sdkConfiguration = new MutableSdkConfiguration(getCppSdkConfiguration());
    private final MutableUserInterfaceConfiguration userInterfaceConfiguration = new MutableUserInterfaceConfiguration(getCppUserInterfaceConfiguration());
    private final MutableBannerConfiguration bannerConfiguration = new MutableBannerConfiguration(getCppBannerConfiguration());
    private final MutableThemeConfiguration themeConfiguration = new MutableThemeConfiguration(getCppThemeConfiguration());
    private final MutableAnalyticsConfiguration analyticsConfiguration = new MutableAnalyticsConfiguration(getCppAnalyticsConfiguration());

    /**
     * Returns the stored instance rather than a new wrapper, so two callers that fetch a section
     * from the same MutableConfiguration share one object.
     */
    public MutableAnalyticsConfiguration getAnalyticsConfiguration() {
        return analyticsConfiguration;
    }

    public MutableAppStateManagerConfiguration getAppStateManagerConfiguration() {
        return appStateManagerConfiguration;
    }

    public MutableBannerConfiguration getBannerConfiguration() {
        return bannerConfiguration;
    }

    public MutableDataManagerConfiguration getDataManagerConfiguration() {
        return dataManagerConfiguration;
    }

    public MutableGeofenceManagerConfiguration getGeofenceManagerConfiguration() {
        return geofenceManagerConfiguration;
    }

    public MutableLocationSharingConfiguration getLocationSharingConfiguration() {
        return locationSharingConfiguration;
    }

    public MutablePathManagerConfiguration getPathManagerConfiguration() {
        return pathManagerConfiguration;
    }

    public MutablePoiManagerConfiguration getPoiManagerConfiguration() {
        return poiManagerConfiguration;
    }

    public MutablePositionManagerConfiguration getPositionManagerConfiguration() {
        return positionManagerConfiguration;
    }

    public MutableSdkConfiguration getSdkConfiguration() {
        return sdkConfiguration;
    }

    public MutableThemeConfiguration getThemeConfiguration() {
        return themeConfiguration;
    }

    public MutableUserInterfaceConfiguration getUserInterfaceConfiguration() {
        return userInterfaceConfiguration;
    }
}
