package com.ralrelix.android;

import android.app.Application;

import com.ralrelix.sdk.lifecycle.AppInitializer;

/**
 * Entry point: starts the SDK and registers the application under its API key.
 */
public final class Gimbal {

    private Gimbal() {
    }

    public static void setApiKey(Application application, String apiKey) {
        AppInitializer.initialize(application).setApiKey(apiKey);
    }
}
