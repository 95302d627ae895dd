package com.pririto.sdk.engine.providers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pririto.sdk.exceptions.MissingContextException;

import timber.log.Timber;

/**
 * Provides the version of the application.
 */
public final class AppVersionProvider {
    /**
     * Method to get application version
     *
     * @return application version string, or an empty string if the client is not the player
     * or the version cannot be retrieved.
     */
    public static String getAppVersion() {
        // Only the player client looks up the host app's version; every other client type falls
        // through to the empty string.
        if (ClientTypeProvider.getClientType() == ClientTypeProvider.ClientType.MH_PLAYER) {
            try {
                Context context = ContextProviderModule.getInstance().getContext();
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return pInfo.versionName;
            } catch (MissingContextException | PackageManager.NameNotFoundException e) {
                // Lookup failures are logged and swallowed, so callers always get a string and
                // never an exception.
                Timber.w(e, "Unable to retrieve app version from package manager");
            }
        }
        return "";
    }
}
