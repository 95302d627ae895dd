/*
 * Holds a native handle to a whole configuration and hands out native handles to its sections. The
 * no-argument constructor asks native code for a default configuration; the other adopts a handle
 * supplied by the caller. Each getCpp* method makes a fresh native call with the held handle, so
 * calling one twice performs two lookups; Configuration calls each once and keeps the wrapped
 * result.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

class ConfigurationWrapper {
    /**
     * Set by exactly one of the two constructors and never changed; every section lookup reads it.
     */
    private final CppSharedPtr cppConfiguration;

    static {
        // Both this class and ConfigurationSection load the same library; a repeat loadLibrary
        // call for an already loaded library does nothing, so whichever class initializes first
        // does the work.
        System.loadLibrary("multiplatform");
    }

    protected ConfigurationWrapper() {
        // Calls an instance native method during construction; the static initializer has already
        // run by then, so the library is loaded.
        cppConfiguration = createDefaultConfiguration0();
    }

    protected CppSharedPtr getCppAnalyticsConfiguration() {
        return getAnalyticsConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppAppStateManagerConfiguration() {
        return getAppStateManagerConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppBannerConfiguration() {
        return getBannerConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppDataManagerConfiguration() {
        return getDataManagerConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppGeofenceManagerConfiguration() {
        return getGeofenceManagerConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppLocationSharingConfiguration() {
        return getLocationSharingConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppPathManagerConfiguration() {
        return getPathManagerConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppPoiManagerConfiguration() {
        return getPoiManagerConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppPositionManagerConfiguration() {
        return getPositionManagerConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppSdkConfiguration() {
        return getSdkConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppThemeConfiguration() {
        return getThemeConfiguration0(cppConfiguration);
    }

    protected CppSharedPtr getCppUserInterfaceConfiguration() {
        return getUserInterfaceConfiguration0(cppConfiguration);
    }

    protected ConfigurationWrapper(final CppSharedPtr cppConfiguration) {
        // No check is made here, so whatever handle is passed is the one every section lookup
        // uses.
        this.cppConfiguration = cppConfiguration;
    }

    private native CppSharedPtr createDefaultConfiguration0();

    private native CppSharedPtr getAnalyticsConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getAppStateManagerConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getBannerConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getDataManagerConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getGeofenceManagerConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getLocationSharingConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getPathManagerConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getPoiManagerConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getPositionManagerConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getSdkConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getThemeConfiguration0(CppSharedPtr configuration);

    private native CppSharedPtr getUserInterfaceConfiguration0(CppSharedPtr configuration);

}
