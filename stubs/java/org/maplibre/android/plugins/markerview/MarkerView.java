/*
 * Stand-in for the MapLibre markerview plugin (org.maplibre.android.plugins.markerview, not
 * served by the registries): an Android view pinned to a map coordinate.
 */
package org.maplibre.android.plugins.markerview;

import android.graphics.PointF;
import android.view.View;

import org.maplibre.android.geometry.LatLng;

public class MarkerView {
    private final View view;
    private LatLng latLng;
    private OnPositionUpdateListener onPositionUpdateListener;

    public MarkerView(LatLng latLng, View view) {
        this.latLng = latLng;
        this.view = view;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public View getView() {
        return view;
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
        this.onPositionUpdateListener = listener;
    }

    /** Places the view at the given screen point, after the listener has adjusted it. */
    public void update(PointF point) {
        PointF p = onPositionUpdateListener != null ? onPositionUpdateListener.onUpdate(point) : point;
        view.setX(p.x - view.getMeasuredWidth() / 2f);
        view.setY(p.y - view.getMeasuredHeight());
    }

    public interface OnPositionUpdateListener {
        PointF onUpdate(PointF pointF);
    }
}
