package com.pririto.sdk.engine.providers;

import android.content.Context;

import com.pririto.sdk.R;
import com.pririto.sdk.exceptions.MissingContextException;

import timber.log.Timber;

/**
 * Provides the SDK version name string.
 */
public final class VersionNumberProvider {
    /**
     * Method to get SDK version name.
     *
     * @return SDK version name or the placeholder "0.0.0" if it can't be found
     */
    public static String getSdkVersionNumber() {
        try {
            Context context = ContextProviderModule.getInstance().getContext();
            // A missing string resource would throw an unchecked exception, which the catch below
            // does not handle.
            return context.getResources().getString(R.string.sdkVersionName);
        } catch (MissingContextException e) {
            Timber.w(e, "Unable to retrieve sdk version name from resources");
        }
        // The placeholder is returned only when no context has been registered yet.
        return "0.0.0";
    }
}
