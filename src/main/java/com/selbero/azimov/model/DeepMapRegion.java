/*
 * Describes one map region read from JSON: a bounding box from the ne and sw points, and in/out
 * zoom thresholds for MapType.gmap ("zoom") and for the deep map ("scale"). shouldSwitch leaves
 * gmap once the zoom passes its in threshold at a point inside the box. From the other map it
 * switches back once the zoom drops below the deep out threshold. Each view starts on
 * MapType.gmap.
 */
package com.selbero.azimov.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.interfaces.InterfaceRegion;
import com.selbero.azimov.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepMapRegion implements InterfaceRegion {
	private static final String TAG        = "DeepMapRegion";
	private static final String NAME       = "name";
	private static final String SCALE      = "scale";
	private static final String ZOOM       = "zoom";
	private static final String IN         = "in";
	private static final String OUT        = "out";
	private static final String LATITUDE   = "latitude";
	private static final String LONGITUDE  = "longitude";
	private static final String SW         = "sw";
	private static final String NE         = "ne";
	private JSONObject          region;
	private LatLng              southWest;
	private LatLng              northEast;
	private String              name;
	private float deepMapIn;
	private float deepMapOut;
	private float gMapIn;
	private float gMapOut;

	public DeepMapRegion(JSONObject region) {
		this.region = region;
		initRegion();
	}

	/**
	 * Everything is read once here; a missing or malformed scale or zoom block leaves its
	 * thresholds at 0.
	 */
	private void initRegion() {
		name = region.optString(NAME);
		initPoints();
		initScaleRatio();
	}

	@Override
	public boolean canSwitch() {
		return true;
	}

	@Override
	public boolean shouldSwitch(MapType type, double zoomLevel, LatLng init) {
		// Any type other than gmap is treated as the deep map.
		if (type == MapType.gmap) {
			return shouldSwitchToDeep(zoomLevel, init);
		} else {
			return shouldSwitchToNormal(zoomLevel);
		}
	}

	@Override
	public float zoomInLevel(MapType type) {
		return MapType.gmap == type ? gMapIn : deepMapIn;
	}

	@Override
	public float zoomOutLevel(MapType type) {
		return MapType.gmap == type ? gMapOut : deepMapOut;
	}

	@Override
	public MapType startMap() {
		return MapType.gmap;
	}

	private boolean shouldSwitchToNormal(double zoomLevel) {
		// A zoom of zero or less never switches. For example, with deepMapOut 2, a zoom of 1.5
		// switches and 0.0 does not.
		if (zoomLevel <= 0.0) {
			return false;
		}
		return zoomLevel < deepMapOut;
	}

	private boolean shouldSwitchToDeep(double zoomLevel, LatLng init) {
		// The comparison is strict: with gMapIn 15, a zoom of 15 stays on gmap and 15.5 switches
		// only if init lies inside the box.
		if (zoomLevel > gMapIn) {
			return isInRegion(init);
		} else {
			return false;
		}
	}

	@Override
	public boolean isInRegion(LatLng point) {
		// LatLngBounds throws IllegalArgumentException when the southwest latitude exceeds the
		// northeast one.
		return new LatLngBounds(southWest, northEast).contains(point);
	}

	private void initScaleRatio() {
		initDeepMapScale();
		initGMAPScale();
	}

	private void initGMAPScale() {
		try {
			// If "in" reads but "out" is missing, gMapIn is kept and gMapOut stays 0.
			JSONObject scale = region.getJSONObject(ZOOM);
			gMapIn = (float) scale.getDouble(IN);
			gMapOut = (float) scale.getDouble(OUT);
		} catch (JSONException e) {
			Log.e(TAG, "initGMAPScale", e);
		}
	}

	private void initDeepMapScale() {
		try {
			JSONObject scale = region.getJSONObject(SCALE);
			deepMapIn = (float) scale.getDouble(IN);
			deepMapOut = (float) scale.getDouble(OUT);
		} catch (JSONException e) {
			Log.e(TAG, "initDeepMapScale", e);
		}

	}

	private void initPoints() {
		northEast = getPoint(region.optJSONObject(NE));
		southWest = getPoint(region.optJSONObject(SW));
	}

	private LatLng getPoint(JSONObject p) {
		double latitude = 0.0;
		double longitude = 0.0;
		// A missing point becomes 0,0, while a missing coordinate inside a present point becomes
		// NaN from optDouble.
		if (p != null) {
			latitude = p.optDouble(LATITUDE);
			longitude = p.optDouble(LONGITUDE);
		}
		return new LatLng(latitude, longitude);
	}

}
