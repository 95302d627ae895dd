package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Contains the analytics configuration
 */
public class AnalyticsConfiguration extends ConfigurationSection {
    /**
     * Protected so that only Configuration, in the same package, builds this from the native
     * analytics section handle.
     */
    protected AnalyticsConfiguration(CppSharedPtr cppConfigurationSection) {
        super(cppConfigurationSection);
    }

    /**
     * Denotes should Express App events be enabled or not
     *
     * @return whether or not enabled
     */
    public boolean getAreExpressAppEventsEnabled() {
        // Each getter reads the native section on every call, so no value is cached in Java.
        return getBoolean("areExpressAppEventsEnabled");
    }

    /**
     * Denotes should Mobile SDK events be enabled or not
     *
     * @return whether or not enabled
     */
    public boolean getAreMobileSDKEventsEnabled() {
        return getBoolean("areMobileSDKEventsEnabled");
    }

    /**
     * Denotes whether analytics is enabled or desabled entirely
     *
     * @return is enabled state
     */
    public boolean getIsEnabled() {
        return getBoolean("isEnabled");
    }

    /**
     * Returns the amount of time in Seconds the user can remain inside the mobile map before refreshing
     *
     * @return float the amount of time in seconds
     */
    public float getMobileMapSessionTimeoutInSec() {
        // Value is in seconds and may be fractional, for example 1800 means 30 minutes and 90.5
        // means a minute and a half.
        return getFloat("mobileMapSessionTimeoutInSec");
    }
}
