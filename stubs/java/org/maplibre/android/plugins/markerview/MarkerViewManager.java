/*
 * Stand-in for the MapLibre markerview plugin's MarkerViewManager (org.maplibre.android.plugins
 * .markerview, not served by the registries): keeps the marker views on the map view and moves
 * each one to its coordinate's screen point whenever the map draws a frame.
 */
package org.maplibre.android.plugins.markerview;

import android.graphics.PointF;

import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers for frame callbacks while it holds at least one marker, adds each marker's view to the
 * map view, and repositions every marker after each rendered frame. Removing the last marker
 * unregisters it.
 */
public class MarkerViewManager implements MapView.OnDidFinishRenderingFrameListener {
    private final MapView mapView;
    private final MapLibreMap mapLibreMap;
    private final List<MarkerView> markers = new ArrayList<>();
    private boolean listening;

    public MarkerViewManager(MapView mapView, MapLibreMap mapLibreMap) {
        this.mapView = mapView;
        this.mapLibreMap = mapLibreMap;
    }

    public void addMarker(MarkerView markerView) {
        if (markerView == null || markers.contains(markerView)) {
            return;
        }
        if (!listening) {
            mapView.addOnDidFinishRenderingFrameListener(this);
            listening = true;
        }
        markers.add(markerView);
        mapView.addView(markerView.getView());
        update(markerView);
    }

    public void removeMarker(MarkerView markerView) {
        if (markerView == null || !markers.remove(markerView)) {
            return;
        }
        mapView.removeView(markerView.getView());
        if (markers.isEmpty() && listening) {
            mapView.removeOnDidFinishRenderingFrameListener(this);
            listening = false;
        }
    }

    public void onDestroy() {
        for (MarkerView markerView : new ArrayList<>(markers)) {
            removeMarker(markerView);
        }
    }

    @Override
    public void onDidFinishRenderingFrame(boolean fully, double frameEncodingTime, double frameRenderingTime) {
        for (MarkerView markerView : markers) {
            update(markerView);
        }
    }

    private void update(MarkerView markerView) {
        PointF point = mapLibreMap.getProjection().toScreenLocation(markerView.getLatLng());
        markerView.update(point);
    }
}
