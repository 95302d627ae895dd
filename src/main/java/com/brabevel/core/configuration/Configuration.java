/*
 * Wraps a native configuration handle and exposes its sections as typed Java objects. The
 * constructor hands the handle to ConfigurationWrapper, then asks it for each section's native
 * handle and wraps that handle in the matching section class. Every section object is made once
 * here and held in a final field, so each getter returns the same instance for the life of this
 * object.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Config object providing access to configuration values of various PointrSDK modules.
 */
@SuppressWarnings("WeakerAccess")
public class Configuration extends ConfigurationWrapper {

    /**
     * Each field is assigned exactly once in the constructor; the declaration order here differs
     * from the construction order, and no construction step reads another section.
     */
    private final AnalyticsConfiguration analyticsConfiguration;
    private final AppStateManagerConfiguration appStateManagerConfiguration;
    private final BannerConfiguration bannerConfiguration;
    private final DataManagerConfiguration dataManagerConfiguration;
    private final GeofenceManagerConfiguration geofenceManagerConfiguration;
    private final LocationSharingConfiguration locationSharingConfiguration;
    private final PathManagerConfiguration pathManagerConfiguration;
    private final PoiManagerConfiguration poiManagerConfiguration;
    private final PositionManagerConfiguration positionManagerConfiguration;
    private final SdkConfiguration sdkConfiguration;
    private final ThemeConfiguration themeConfiguration;
    private final UserInterfaceConfiguration userInterfaceConfiguration;

    public Configuration(final CppSharedPtr cppConfiguration) {
        // The getCpp* calls below read the handle stored by this call, so every section comes from
        // the configuration passed in rather than from a default one.
        super(cppConfiguration);

        // Each call crosses into native code to fetch one section handle; sections are built
        // eagerly, so all twelve native lookups happen here even if only one getter is ever used.
        appStateManagerConfiguration = new AppStateManagerConfiguration(getCppAppStateManagerConfiguration());
        dataManagerConfiguration = new DataManagerConfiguration(getCppDataManagerConfiguration());
        geofenceManagerConfiguration = new GeofenceManagerConfiguration(getCppGeofenceManagerConfiguration());
        locationSharingConfiguration = new LocationSharingConfiguration(getCppLocationSharingConfiguration());
        pathManagerConfiguration = new PathManagerConfiguration(getCppPathManagerConfiguration());
        poiManagerConfiguration = new PoiManagerConfiguration(getCppPoiManagerConfiguration());
        positionManagerConfiguration = new PositionManagerConfiguration(getCppPositionManagerConfiguration());
        sdkConfiguration = new SdkConfiguration(getCppSdkConfiguration());
        userInterfaceConfiguration = new UserInterfaceConfiguration(getCppUserInterfaceConfiguration());
        bannerConfiguration = new BannerConfiguration(getCppBannerConfiguration());
        themeConfiguration = new ThemeConfiguration(getCppThemeConfiguration());
        analyticsConfiguration = new AnalyticsConfiguration(getCppAnalyticsConfiguration());
    }

    /**
     * Values are read from the native section when each of the section's getters is called, not
     * copied into this object.
     */
    public AnalyticsConfiguration getAnalyticsConfiguration() {
        return analyticsConfiguration;
    }

    public AppStateManagerConfiguration getAppStateManagerConfiguration() {
        return appStateManagerConfiguration;
    }

    public BannerConfiguration getBannerConfiguration() {
        return bannerConfiguration;
    }

    public DataManagerConfiguration getDataManagerConfiguration() {
        return dataManagerConfiguration;
    }

    public GeofenceManagerConfiguration getGeofenceManagerConfiguration() {
        return geofenceManagerConfiguration;
    }

    public LocationSharingConfiguration getLocationSharingConfiguration() {
        return locationSharingConfiguration;
    }

    public PathManagerConfiguration getPathManagerConfiguration() {
        return pathManagerConfiguration;
    }

    public PoiManagerConfiguration getPoiManagerConfiguration() {
        return poiManagerConfiguration;
    }

    public PositionManagerConfiguration getPositionManagerConfiguration() {
        return positionManagerConfiguration;
    }

    public SdkConfiguration getSdkConfiguration() {
        return sdkConfiguration;
    }

    public ThemeConfiguration getThemeConfiguration() {
        return themeConfiguration;
    }

    public UserInterfaceConfiguration getUserInterfaceConfiguration() {
        return userInterfaceConfiguration;
    }
}
