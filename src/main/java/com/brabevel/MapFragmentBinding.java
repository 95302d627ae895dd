/*
 * Inflates the map fragment layout against a supplied container and exposes its MapLibre MapView.
 * inflate finds the pointrMapView child and wraps it together with the inflated root, cast to
 * CoordinatorLayout. If the child is missing, it throws a NullPointerException naming the missing
 * id.
 */
package com.brabevel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brabevel.core.R;

import org.maplibre.android.maps.MapView;

public final class MapFragmentBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootLayout;

    @NonNull
    public final MapView mapView;

    private MapFragmentBinding(
            @NonNull CoordinatorLayout rootLayout,
            @NonNull MapView mapView
    ) {
        this.rootLayout = rootLayout;
        this.mapView = mapView;
    }

    @NonNull
    public CoordinatorLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static MapFragmentBinding inflate(
            LayoutInflater inflater,
            ViewGroup container
    )
    {
        // Passing the container with attachToRoot false gives the root LayoutParams from the
        // container but does not attach it; the caller must add the view.
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        int i = R.id.pointrMapView;
        MapView mapView = ViewBindings.findChildViewById(view, i);

        if (mapView != null) {
            // The cast fails with ClassCastException if the layout root is not a
            // CoordinatorLayout.
            return new MapFragmentBinding(
                    (CoordinatorLayout) view,
                    mapView
            );
        }

        String missingId = view.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
