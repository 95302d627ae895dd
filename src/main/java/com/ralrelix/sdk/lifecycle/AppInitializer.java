package com.ralrelix.sdk.lifecycle;

import android.content.Context;

/**
 * Every entry into the SDK (API, receivers, workers) makes sure its services exist.
 */
public final class AppInitializer {

    public static SdkComponents initialize(Context context) {
        return SdkComponents.create(context);
    }
}
