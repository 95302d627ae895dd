/*
 * Forwards site data loading and status queries to a native data manager, identifying each site by
 * its internal integer identifier. Every public method except handleMapViewLevelChange calls
 * notifySDKUse before its native call.
 */
package com.brabevel.core.management;

import com.brabevel.core.analytics.AnalyticsManagerKt;
import com.brabevel.core.management.models.Site;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.CppBackedManager;

class DataManagerImpl extends CppBackedManager<DataManager.Listener> implements DataManager {

    static {
        // Loads the native library when the class initializes.
        System.loadLibrary("multiplatform");
    }

    public DataManagerImpl(CppSharedPtr nativeRef) {
        super(nativeRef);
    }

    @Override
    public final boolean isRunning() {
        AnalyticsManagerKt.notifySDKUse();
        return this.isRunning0(this.nativeRef);
    }

    @Override
    public final boolean isSiteContentReady(Site site) {
        AnalyticsManagerKt.notifySDKUse();
        // site must be non-null, because its identifier is read in Java before the native call.
        return this.isContentForSiteReady0(this.nativeRef, site.getInternalIdentifier());
    }

    @Override
    public final void loadDataForSite(Site site) {
        AnalyticsManagerKt.notifySDKUse();
        // Delegates with force set to true, so this path calls notifySDKUse twice: once here and
        // once in the overload.
        this.loadDataForSite(site, true);
    }

    @Override
    public final void waitUntilDone() {
        AnalyticsManagerKt.notifySDKUse();
        // There is no Java-side timeout or thread check; the call returns when the native call
        // returns.
        this.waitUntilDone0(this.nativeRef);
    }

    @Override
    public final void loadDataForSite(Site site, boolean force) {
        AnalyticsManagerKt.notifySDKUse();
        this.loadDataForSite0(this.nativeRef, site.getInternalIdentifier(), force);
    }

    private native boolean isContentForSiteReady0(CppSharedPtr ref, int siteId);

    private native boolean isRunning0(CppSharedPtr nativeRef);

    private native void loadDataForSite0(CppSharedPtr nativeRef, int siteId, boolean force);

    private native void waitUntilDone0(CppSharedPtr nativeRef);

    @Override
    protected native CppSharedPtr a(CppSharedPtr nativeRef, DataManager.Listener listener);

    @Override
    public final void handleMapViewLevelChange(Integer displayedAltitude) {
    }

    @Override
    protected native void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerRef);
}
