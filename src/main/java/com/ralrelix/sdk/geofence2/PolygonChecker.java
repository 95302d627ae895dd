/*
 * Measures how far a location is from a polygon's edges and tests whether the location lies inside
 * the polygon. Both methods treat latitude as x and longitude as y on a flat plane.
 * distanceToPolygon projects the point onto each edge in degree space. It then measures the
 * distance from the nearest point to the location with Android's Location.distanceTo and keeps the
 * smallest result. containsPoint applies the even-odd ray-crossing rule to the vertex arrays.
 */
package com.ralrelix.sdk.geofence2;

import com.ralrelix.sdk.location.LocationSample;
import com.qsl.faar.protocol.GeoFencePolygon;
import com.qsl.faar.protocol.Location;

/**
 * Checks distances and containment of polygonal areas.
 */
public final class PolygonChecker extends GeoChecker {

    /**
     * Get the distance between a point and a polygon
     *
     * @param geoFencePolygon the polygon.
     * @param location        the point location.
     * @return the distance between the point and the polygon.
     */
    public float distanceToPolygon(GeoFencePolygon geoFencePolygon, LocationSample location) {
        int polyCorners = geoFencePolygon.numberOfPoints();
        // With zero or one vertex there is no edge, so the distance is reported as 0.
        if (polyCorners <= 1) {
            return 0;
        } else {
            // A closed ring repeats its first vertex at the end, and dropping that copy avoids
            // measuring a zero-length closing edge; for example, five stored points whose last
            // equals the first give four corners.
            if (geoFencePolygon.getLocationAtIndex(0).equals(geoFencePolygon.getLocationAtIndex(polyCorners - 1))) {
                polyCorners--;
            }

            if (polyCorners <= 1) {
                return 0;
            } else {
                // Starting at the largest float means the first edge's distance always replaces
                // it.
                float distance = Float.MAX_VALUE;

                for (int i = 0; i < polyCorners; ++i) {
                    Location start = geoFencePolygon.getLocationAtIndex(i);
                    // The modulo wraps the last corner back to corner 0, so the closing edge is
                    // measured as well.
                    Location end = geoFencePolygon.getLocationAtIndex((i + 1) % polyCorners);

                    Location nearest;

                    double xDelta = end.getLatitude() - start.getLatitude();
                    double yDelta = end.getLongitude() - start.getLongitude();

                    if (xDelta == 0 && yDelta == 0) {
                        // the segment is a single point
                        nearest = start;
                    } else {
                        // u places the point's projection on the segment in degree space, with 0
                        // at start and 1 at end; for start (0,0), end (0,2) and point (1,1),
                        // xDelta is 0, yDelta is 2 and u = (0 + 2)/4 = 0.5, so nearest is (0,1).
                        double u = ((location.latitude - start.getLatitude()) * xDelta + (location.longitude - start.getLongitude()) * yDelta) / (xDelta * xDelta + yDelta * yDelta);

                        // Outside 0..1 the projection falls beyond the segment, so the nearer
                        // endpoint is used instead.
                        if (u < 0) {
                            nearest = start;
                        } else if (u > 1) {
                            nearest = end;
                        } else {
                            nearest = new Location();
                            nearest.setLatitude((start.getLatitude() + u * xDelta));
                            nearest.setLongitude((start.getLongitude() + u * yDelta));
                        }
                    }

                    android.location.Location node1 = new android.location.Location((String) null);
                    node1.setLatitude(nearest.getLatitude());
                    node1.setLongitude(nearest.getLongitude());

                    android.location.Location userLoc = new android.location.Location(location.provider);
                    userLoc.setLatitude(location.latitude);
                    userLoc.setLongitude(location.longitude);

                    // Only this step works in metres; the nearest point above was chosen in raw
                    // degrees.
                    float dist = node1.distanceTo(userLoc);

                    distance = Math.min(distance, dist);
                }

                return distance;
            }
        }
    }

    /**
     * Determines if a location is inside a polygon.
     *
     * @param geoFencePolygon the polygon.
     * @param location        the location to determine if inside or outside.
     * @return true if the location is inside the polygon; false otherwise.
     */
    public boolean containsPoint(GeoFencePolygon geoFencePolygon, LocationSample location) {
        int i, j;
        boolean c = false;
        int len = geoFencePolygon.numberOfPoints();
        double[] vertsX = geoFencePolygon.retreiveLatitudes();
        double[] vertsY = geoFencePolygon.retreiveLongitudes();
        double testX = location.latitude;
        double testY = location.longitude;

        // j trails i by one and starts at the last vertex, so each pass checks edge (j,i) and the
        // closing edge is included.
        for (i = 0, j = len - 1; i < len; j = i++) {
            // An edge counts only if it straddles testY, and the mixed strict and non-strict
            // comparisons count a vertex lying exactly at testY once; they also guarantee
            // vertsY[j] != vertsY[i], so the division below is never by zero.
            if ((vertsY[i] < testY && vertsY[j] >= testY)
                || (vertsY[j] < testY && vertsY[i] >= testY)) {
                if (vertsX[i] <= testX || vertsX[j] <= testX) {
                    // Toggles c when the edge crosses testY below testX; for corners
                    // (0,0),(0,2),(2,2),(2,0) and test (1,1), edge (0,0)-(0,2) crosses at 0 and
                    // toggles, while edge (2,2)-(2,0) crosses at 2 and does not, so the result is
                    // true.
                    if (vertsX[i] + (testY - vertsY[i]) / (vertsY[j] - vertsY[i]) * (vertsX[j] - vertsX[i]) < testX) {
                        c = !c;
                    }
                }
            }
        }

        return c;
    }

    public PolygonChecker(DistanceCalculator calculationProvider) {
        super(calculationProvider);
    }
}
