package com.pritelor.screen.intro;

/**
 * Asked by an intro page to request the permissions beacon detection needs.
 */
public interface OnRequestBeaconPermissionsListener {
    void onRequestBeaconPermissions();
}
