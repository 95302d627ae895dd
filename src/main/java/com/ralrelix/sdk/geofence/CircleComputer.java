/*
 * Finds a circle enclosing every vertex of a geofence polygon and returns it as a GeoFenceCircle
 * carrying the polygon's uuid. computeBoundingCircle projects the vertices onto a flat east/north
 * plane in metres with vertex 0 at the origin, shuffles them and hands them to minimalCircle, a
 * randomized smallest-enclosing-circle recursion. It then converts the circle's centre back to
 * latitude and longitude around vertex 0. Apart from the logger, no state outlives a call.
 */
package com.ralrelix.sdk.geofence;

import com.ralrelix.sdk.logging.SdkLogger;
import com.qsl.faar.protocol.GeoFenceCircle;
import com.qsl.faar.protocol.GeoFencePolygon;
import com.qsl.faar.protocol.Location;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public final class CircleComputer {
    public static final SdkLogger logger;
    
    static {
        logger = new SdkLogger(CircleComputer.class.getName());
    }
    
    /**
     * Each vertex is placed by adding the offset from its predecessor to the predecessor's
     * position, so positions chain along the list instead of being measured from vertex 0. Returns
     * null when minimalCircle finds no circle, as with zero or one vertex.
     */
    public final GeoFenceCircle computeBoundingCircle(final GeoFencePolygon geoFencePolygon) {
        final List<Location> locations = geoFencePolygon.getLocations();
        final PlanarPoint[] planarPoints = new PlanarPoint[locations.size()];
        int i = 0;
        Location previous = null;
        for (final Location next : locations) {
            if (i == 0) {
                planarPoints[i] = new PlanarPoint(0.0, 0.0);
            }
            else {
                final PlanarPoint planarPoint = planarPoints[i - 1];
                final PlanarPoint offset = this.offsetBetween(previous, next);
                planarPoints[i] = new PlanarPoint(planarPoint.eastMeters + offset.eastMeters, planarPoint.northMeters + offset.northMeters);
            }
            ++i;
            previous = next;
        }
        // The recursion takes the points in random order
        final ArrayList<PlanarPoint> shuffled = new ArrayList<PlanarPoint>(Arrays.asList(planarPoints));
        Collections.shuffle(shuffled);
        final ArrayDeque<PlanarPoint> remaining = new ArrayDeque<PlanarPoint>();
        for (final PlanarPoint point : shuffled) {
            remaining.addFirst(point);
        }
        final BoundingCircle boundingCircle = this.minimalCircle(remaining, new ArrayDeque<PlanarPoint>());
        if (boundingCircle == null) {
            return null;
        }
        final Location locationAtIndex = geoFencePolygon.getLocationAtIndex(0);
        final GeoFenceCircle geoFenceCircle = new GeoFenceCircle();
        final Location location = new Location();
        final double originLatRadians = Math.toRadians(locationAtIndex.getLatitude());
        final double originLonRadians = Math.toRadians(locationAtIndex.getLongitude());
        // This is the inverse of offsetBetween: metres north divided by the 6378137 m radius give
        // radians, and metres east are also divided by the cosine of the latitude midway to the
        // centre. A centre 1000 m north and 1000 m east of an equatorial vertex lands about
        // 0.00898 degrees north and about the same east.
        final double northRadians = boundingCircle.northMeters / 6378137.0;
        final double eastMeters = boundingCircle.eastMeters;
        final double cos = Math.cos(northRadians / 2.0 + originLatRadians);
        double eastRadians;
        if (cos != 0.0) {
            eastRadians = eastMeters / 6378137.0 / cos;
        }
        else {
            eastRadians = eastMeters / 6378137.0;
        }
        location.setLatitude(Math.toDegrees(originLatRadians + northRadians));
        location.setLongitude(Math.toDegrees(originLonRadians + eastRadians));
        geoFenceCircle.setLocation(location);
        // The radius is enlarged by 0.2% and rounded up, so 100.0 m is stored as ceil(100.2) = 101
        // m and is never below the computed radius.
        geoFenceCircle.setRadius(Double.valueOf(Math.ceil(boundingCircle.radius * 1.002)).intValue());
        geoFenceCircle.setUuid(geoFencePolygon.getUuid());
        return geoFenceCircle;
    }
    
    /**
     * Flat approximation of the displacement in metres on a sphere of radius 6378137 m, scaling
     * the longitude difference by the cosine of the mean latitude; 0.001 degrees of longitude at
     * latitude 0 gives about 111.3 m east and 0 m north.
     */
    public final PlanarPoint offsetBetween(final Location from, final Location to) {
        final double deltaLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        final double deltaLat = Math.toRadians(to.getLatitude() - from.getLatitude());
        return new PlanarPoint(Math.cos(Math.toRadians((from.getLatitude() + to.getLatitude()) / 2.0)) * deltaLon * 6378137.0, deltaLat * 6378137.0);
    }
    
    // Smallest circle enclosing the remaining points that passes through all boundary points
    public final BoundingCircle minimalCircle(final Deque<PlanarPoint> remaining, final Deque<PlanarPoint> boundary) {
        // With no points left, or three boundary points fixed, the boundary alone defines the
        // circle: two points give the circle with their segment as diameter, three give their
        // circumcircle, and zero or one give null.
        if (remaining.isEmpty() || boundary.size() == 3) {
            final ArrayList<PlanarPoint> list = new ArrayList<PlanarPoint>(boundary);
            if (list.size() == 2) {
                final PlanarPoint first = list.get(0);
                final PlanarPoint second = list.get(1);
                return new BoundingCircle((first.eastMeters + second.eastMeters) / 2.0, (first.northMeters + second.northMeters) / 2.0, first.distanceTo(second) / 2.0);
            }
            if (list.size() == 3) {
                final PlanarPoint first = list.get(0);
                final PlanarPoint second = list.get(1);
                final PlanarPoint third = list.get(2);
                final double x1 = first.eastMeters;
                final double y2 = second.northMeters;
                final double y3 = third.northMeters;
                final double x2 = second.eastMeters;
                final double y1 = first.northMeters;
                final double x3 = third.eastMeters;
                // Twice the signed triangle area; zero means the points are collinear, which have
                // no circumcircle and fall through to null. For (0,0), (2,0), (0,2) it is 8,
                // giving centre (1,1) and radius √2.
                final double denominator = 2.0 * (x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2));
                if (denominator != 0.0) {
                    final double squared1 = x1 * x1 + y1 * y1;
                    final double squared2 = x2 * x2 + y2 * y2;
                    final double squared3 = x3 * x3 + y3 * y3;
                    final double centerEast = (squared1 * (y2 - y3) + squared2 * (y3 - y1) + squared3 * (y1 - y2)) / denominator;
                    final double centerNorth = (squared1 * (x3 - x2) + squared2 * (x1 - x3) + squared3 * (x2 - x1)) / denominator;
                    return new BoundingCircle(centerEast, centerNorth, Math.sqrt(Math.pow(x1 - centerEast, 2.0) + Math.pow(y1 - centerNorth, 2.0)));
                }
            }
            return null;
        }
        // Solve without the head point; if that point lies outside the result, or there is no
        // result, it must lie on the answer's boundary, so solve again with it added.
        final PlanarPoint removed = remaining.removeFirst();
        final BoundingCircle circle = this.minimalCircle(remaining, boundary);
        BoundingCircle result;
        if (circle == null || !(circle.distanceTo(removed) <= circle.radius)) {
            boundary.addFirst(removed);
            result = this.minimalCircle(remaining, boundary);
            // Both deques are restored before returning, so every caller sees its contents as they
            // were.
            boundary.removeFirst();
        }
        else {
            result = circle;
        }
        remaining.addFirst(removed);
        return result;
    }
    
    /**
     * Extends PlanarPoint so the centre's distanceTo can test whether a point is enclosed.
     */
    public static final class BoundingCircle extends PlanarPoint
    {
        public final double radius;
        
        public BoundingCircle(final double eastMeters, final double northMeters, final double radius) {
            super(eastMeters, northMeters);
            this.radius = radius;
        }
    }
    
    public static class PlanarPoint
    {
        public final double eastMeters;
        public final double northMeters;
        
        public PlanarPoint(final double eastMeters, final double northMeters) {
            this.eastMeters = eastMeters;
            this.northMeters = northMeters;
        }
        
        public final double distanceTo(final PlanarPoint planarPoint) {
            return Math.sqrt(Math.pow(planarPoint.eastMeters - this.eastMeters, 2.0) + Math.pow(planarPoint.northMeters - this.northMeters, 2.0));
        }
    }
}
