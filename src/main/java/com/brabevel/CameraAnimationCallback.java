/*
 * Handles the end of a map camera animation. It relays the outcome to the request's onComplete
 * callback and, for FlyOver requests, tells the map fragment that the fly-over ended. The map and
 * the fragment come from references held by MapCameraController. Either reference or its target
 * may be null, and in that case the step that needs it is skipped.
 */
package com.brabevel;

import com.brabevel.core.map.helpers.PTRCameraUpdateRequest;
import com.brabevel.core.map.models.CameraRequestType;
import com.brabevel.core.map.views.PTRMapFragment;

import java.lang.ref.Reference;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.maps.MapLibreMap;

public final class CameraAnimationCallback implements MapLibreMap.CancelableCallback {
    final PTRCameraUpdateRequest request;

    CameraAnimationCallback(PTRCameraUpdateRequest request) {
        this.request = request;
    }

    @Override
    public void onCancel() {
        // Cancellation passes a message string, while onFinish passes null, so the callback can
        // tell the two outcomes apart. The last camera position is not updated on cancel.
        request.getOnComplete().invoke("cancelled camera operation");
        if (request.getCameraRequestType() == CameraRequestType.FlyOver) {
            Reference fragmentReference = MapCameraController.getMapFragmentReference();
            if (fragmentReference != null) {
                PTRMapFragment mapFragment = (PTRMapFragment) fragmentReference.get();
                if (mapFragment != null) {
                    mapFragment.onFlyoverFinish();
                }
            }
        }
    }

    @Override
    public void onFinish() {
        Reference it = MapCameraController.getMapReference();
        CameraPosition cameraPosition = null;
        if (it != null) {
            MapLibreMap mapLibreMap = (MapLibreMap) it.get();
            if (mapLibreMap != null) {
                cameraPosition = mapLibreMap.getCameraPosition();
            }
        }
        // Stored before onComplete runs, so code started from the callback sees the new position.
        // Null is stored when the map reference is absent or its target has been cleared.
        MapCameraController.setLastCameraPosition(cameraPosition);
        request.getOnComplete().invoke(null);
        if (request.getCameraRequestType() == CameraRequestType.FlyOver) {
            Reference fragmentReference = MapCameraController.getMapFragmentReference();
            if (fragmentReference != null) {
                PTRMapFragment mapFragment = (PTRMapFragment) fragmentReference.get();
                if (mapFragment != null) {
                    mapFragment.onFlyoverFinish();
                }
            }
        }
    }
}
