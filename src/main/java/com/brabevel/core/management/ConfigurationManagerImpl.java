/*
 * Forwards configuration reads and runtime updates to a native configuration manager. Each public
 * method first calls notifySDKUse and then passes the native handle to a native call. Reads wrap
 * the returned native handle in a new Configuration object.
 */
package com.brabevel.core.management;

import com.brabevel.core.analytics.AnalyticsManagerKt;
import com.brabevel.core.configuration.Configuration;
import com.brabevel.core.configuration.MutableConfiguration;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.CppBackedManager;

class ConfigurationManagerImpl extends CppBackedManager<ConfigurationManager.Listener> implements ConfigurationManager {

    static {
        // Loads the native library when the class initializes.
        System.loadLibrary("multiplatform");
    }

    public ConfigurationManagerImpl(CppSharedPtr nativeRef) {
        super(nativeRef);
    }

    @Override
    public final Configuration getConfiguration(int siteId) {
        AnalyticsManagerKt.notifySDKUse();
        // siteId is passed through unchanged, and each call builds a fresh Configuration, so
        // callers never get a shared object.
        return new Configuration(this.getConfiguration0(this.nativeRef, siteId));
    }

    @Override
    public final Configuration getGlobalConfiguration() {
        AnalyticsManagerKt.notifySDKUse();
        return new Configuration(this.getGlobalConfiguration0(this.nativeRef));
    }

    @Override
    public final void updateRuntimeConfiguration(MutableConfiguration configuration) {
        AnalyticsManagerKt.notifySDKUse();
        // Java does no validation or merging here; the whole update is handled by the native call.
        this.updateRuntimeConfiguration0(this.nativeRef, configuration);
    }

    private native CppSharedPtr getConfiguration0(CppSharedPtr nativeRef, int siteId);

    private native CppSharedPtr getGlobalConfiguration0(CppSharedPtr nativeRef);

    private native void updateRuntimeConfiguration0(CppSharedPtr nativeRef, MutableConfiguration configuration);

    @Override
    protected native CppSharedPtr a(CppSharedPtr nativeRef, ConfigurationManager.Listener listener);

    @Override
    protected native void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerRef);
}
