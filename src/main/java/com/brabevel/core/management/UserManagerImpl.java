/*
 * Forwards user session lookup and preferred locale changes to a native user manager. Only the
 * Activity overload of setPreferredLocale reaches native code. setPreferredLanguage and the
 * setPreferredLocale overload without an Activity only log a warning, and every public method
 * calls notifySDKUse first.
 */
package com.brabevel.core.management;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.brabevel.core.analytics.AnalyticsManagerKt;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.CppBackedManager;

import java.util.Locale;

class UserManagerImpl extends CppBackedManager<UserManager.Listener> implements UserManager {

    static {
        System.loadLibrary("multiplatform");
    }

    public UserManagerImpl(CppSharedPtr nativeRef) {
        super(nativeRef);
    }

    @Override
    public final UserSession getCurrentUserSession() {
        AnalyticsManagerKt.notifySDKUse();
        return this.getCurrentUserSession0(this.nativeRef);
    }

    @Override
    public final void setPreferredLanguage(String languageTag, boolean shouldUpdateAndroidLocaleAlso) {
        AnalyticsManagerKt.notifySDKUse();
        // languageTag and the flag are ignored, and nothing is stored.
        Plog.w("Use setPreferredLocale(Activity activity, Locale locale, boolean shouldUpdateLocalResourceLanguageAlso)with a UI context. This will not have an effect!");
    }

    @Override
    public final void setPreferredLocale(Locale locale, boolean shouldUpdateLocalResourceLanguageAlso) {
        AnalyticsManagerKt.notifySDKUse();
        Plog.w("Use setPreferredLocale(Activity activity, Locale locale, boolean shouldUpdateLocalResourceLanguageAlso)with a UI context. This will not have an effect!");
    }

    @Override
    public final void setPreferredLocale(Activity activity, Locale locale, boolean shouldUpdateLocalResourceLanguageAlso) {
        AnalyticsManagerKt.notifySDKUse();
        // Locale.toString gives the underscore form, for example en_US for English in the US. It
        // is sent before the flag is checked, so native code is updated even when the flag is
        // false.
        this.setPreferredLanguage0(this.nativeRef, locale.toString());
        if (!shouldUpdateLocalResourceLanguageAlso) {
            return;
        }
        // Sets the locale on the activity's current resource configuration and applies it using
        // display metrics taken from a context built for that configuration.
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(locale);
        Context updatedContext = activity.createConfigurationContext(config);
        activity.getResources().updateConfiguration(config, updatedContext.getResources().getDisplayMetrics());
    }

    private native UserSession getCurrentUserSession0(CppSharedPtr nativeRef);

    private native void setPreferredLanguage0(CppSharedPtr nativeRef, String language);

    @Override
    protected native CppSharedPtr a(CppSharedPtr nativeRef, UserManager.Listener listener);

    @Override
    protected native void removeListener0(CppSharedPtr nativeRef, CppSharedPtr listenerRef);
}
