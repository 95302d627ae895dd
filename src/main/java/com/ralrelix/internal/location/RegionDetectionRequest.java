package com.ralrelix.internal.location;

/**
 * Body of the region update: the device's home and last known location, whether region detection is allowed
 * and the app's push channel.
 */
public class RegionDetectionRequest {

    private HomeLocation homeLocation;
    private LastKnownLocation lastKnownLocation;
    private boolean permissionGranted;
    private String androidChannel;

    public void setHomeLocation(HomeLocation homeLocation) {
        this.homeLocation = homeLocation;
    }

    public void setLastKnownLocation(LastKnownLocation lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }

    public void setPermissionGranted(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    public void setAndroidChannel(String androidChannel) {
        this.androidChannel = androidChannel;
    }

    public static class HomeLocation {
    }

    public static class LastKnownLocation {
    }
}
