/*
 * Answers whether runtime permissions are granted by checking them through ActivityCompat against
 * the context from ContextProviderModule. The storage check picks its pair of permissions by SDK
 * level and requires both; the camera, microphone and precise-location checks each test a single
 * permission.
 */
package com.pririto.sdk.engine.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

import lombok.SneakyThrows;

public final class PermissionsUtil {
    /**
     * SneakyThrows lets MissingContextException from getContext leave this method with no throws
     * clause, so callers of hasPermission can receive that checked exception undeclared.
     */
    @SneakyThrows
    public static boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(ContextProviderModule.getInstance().getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean areStoragePermissionsGranted() throws MissingContextException {
        boolean permissionGranted_1;
        boolean permissionGranted_2;

        // From API 33 the per-media read permissions replace the broad external storage ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionGranted_1 = hasPermission(Manifest.permission.READ_MEDIA_IMAGES);
            permissionGranted_2 = hasPermission(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissionGranted_1 = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionGranted_2 = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Both checks have already run, and granting only one of the pair yields false.
        return permissionGranted_1 && permissionGranted_2;
    }

    public static boolean isCameraPermissionGranted() throws MissingContextException {
        return hasPermission(Manifest.permission.CAMERA);
    }

    public static boolean isMicPermissionGranted() throws MissingContextException {
        return hasPermission(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isPreciseLocationPermissionGranted() throws MissingContextException {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
