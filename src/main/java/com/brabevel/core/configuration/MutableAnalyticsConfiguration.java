/*
 * Adds setters to AnalyticsConfiguration so the analytics section can be changed; each one writes
 * a single key through the inherited setBoolean or setFloat helper, and a getter reading the
 * section must use the same key string to see the change.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableAnalyticsConfiguration extends AnalyticsConfiguration {

    protected MutableAnalyticsConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public void setAreExpressAppEventsEnabled(boolean value) {
        setBoolean("areExpressAppEventsEnabled", value);
    }

    public void setAreMobileSDKEventsEnabled(boolean value) {
        setBoolean("areMobileSDKEventsEnabled", value);
    }

    public void setIsEnabled(boolean value) {
        setBoolean("isEnabled", value);
    }

    public void setMobileMapSessionTimeoutInSec(float value) {
        setFloat("mobileMapSessionTimeoutInSec", value);
    }
}
