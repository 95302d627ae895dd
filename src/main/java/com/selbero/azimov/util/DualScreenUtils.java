package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;

import com.selbero.azimov.Loader;

/**
 * Leaves the current screen of the main screen: back to the screen before it, or to the app's
 * start (the Loader, in a new task).
 */
public final class DualScreenUtils {

    private DualScreenUtils() {
    }

    public static void goToPreviousScreen(Activity activity) {
        if (activity instanceof ComponentActivity) {
            ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        } else if (activity != null) {
            activity.finish();
        }
    }

    public static void goToLaunchScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, Loader.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
