package com.ralrelix.sdk.geofence2;

import com.ralrelix.sdk.location.LocationSample;
import com.qsl.faar.protocol.GeoFenceCircle;
import com.qsl.faar.protocol.GeoFencePolygon;
import com.qsl.faar.protocol.Place;

/**
 * Checks the distance and containment of a location to a place.
 */
public final class FenceChecker {
	public final CircleChecker circleChecker;
	public final PolygonChecker polygonChecker;

	public FenceChecker(CircleChecker circleChecker, PolygonChecker polygonChecker) {
		this.circleChecker = circleChecker;
		this.polygonChecker = polygonChecker;
	}

	/**
	 * Checks the distance to a geo-fenced place.
	 *
	 * @param place the place.
	 * @param location  the user location.
	 * @return the distance between the user location and the place's fence.
	 */
	public float distanceToFence(Place place, LocationSample location) {
		// A polygon takes precedence. The circle is used only when no polygon is set, and it must
		// then be non-null.
		return place.getGeoFencePolygon() != null
		       ?
		       distanceToPoly(polygonChecker, place.getGeoFencePolygon(), location)
		       :
		       distanceToCircle(circleChecker, place.getGeoFenceCircle(), location);
	}

  private static float distanceToPoly(PolygonChecker checker,
                                      GeoFencePolygon geoFencePolygon,
                                      LocationSample location) {
    return checker.distanceToPolygon(geoFencePolygon, location);
  }

  private static float distanceToCircle(CircleChecker checker,
                                        GeoFenceCircle geoFenceCircle,
                                        LocationSample location) {
    float distanceToCenter = checker.distanceToCircle(geoFenceCircle, location);
    // A missing radius counts as zero, which reduces the circle to its center point.
    float radius = geoFenceCircle.getRadius() != null ? geoFenceCircle.getRadius() : 0;
    // Gives the distance to the edge from inside or outside. A point 30 m from the center of a 100
    // m circle gives 70.
    return Math.abs(distanceToCenter - radius);
  }

	/**
	 * Checks whether a location is within a geo-fenced place.
	 *
	 * @param place the place.
	 * @param location  the user location.
	 * @return true if the user is inside a geo-fenced place; false otherwise.
	 */
	public boolean isInside(Place place, LocationSample location) {
		return place.getGeoFencePolygon() != null
		       ?
		       polygonChecker.containsPoint(place.getGeoFencePolygon(), location)
		       :
		       circleContainsPoint(circleChecker, place.getGeoFenceCircle(), location);
	}

  private static boolean circleContainsPoint(CircleChecker checker,
                                             GeoFenceCircle fence,
                                             LocationSample location) {
    float radius = fence.getRadius() != null ? fence.getRadius() : 0;
    float distance = checker.distanceToCircle(fence, location);
    // A point exactly on the edge counts as inside. With a missing radius, only the center itself
    // is inside.
    return distance <= radius;
  }
}
