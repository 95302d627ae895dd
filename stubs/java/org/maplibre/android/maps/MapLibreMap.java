/*
 * Stand-in for MapLibre Android (org.maplibre.gl:android-sdk), whose renderer needs its native
 * library, which cannot load here: only the members the SDK calls, holding their state.
 */
package org.maplibre.android.maps;

import org.maplibre.android.camera.CameraPosition;

/** The map's camera position as state (nothing is drawn). */
public final class MapLibreMap {
    private final CameraPosition cameraPosition = new CameraPosition(null, 0, 0, 0, null);

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
