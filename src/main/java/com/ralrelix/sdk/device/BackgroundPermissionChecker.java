package com.ralrelix.sdk.device;

import android.os.Build;

/**
 * Which system APIs the device offers for checking whether the app may post notifications.
 */
public final class BackgroundPermissionChecker {

    /** NotificationManager.areNotificationsEnabled (Android 7.0). */
    public boolean isNotificationApiAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** AppOpsManager (Android 4.4). */
    public boolean isAppOpsAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
