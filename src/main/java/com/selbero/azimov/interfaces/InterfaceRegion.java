package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.MapType;

/**
 * A map region the map can switch into: where it is, on which map it starts, and at which zoom
 * levels the map switches in and out of it.
 */
public interface InterfaceRegion {

    boolean canSwitch();

    boolean shouldSwitch(MapType type, double zoomLevel, LatLng init);

    float zoomInLevel(MapType type);

    float zoomOutLevel(MapType type);

    MapType startMap();

    boolean isInRegion(LatLng point);
}
