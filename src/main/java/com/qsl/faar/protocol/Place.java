/*
 * Base for places with a name and a fence held as a circle, a polygon or both; nothing here
 * requires exactly one to be set, so readers check each for null.
 */
package com.qsl.faar.protocol;

/**
 * A place's fence: a circle or a polygon.
 */
public class Place {

    private String name;
    private GeoFenceCircle geoFenceCircle;
    private GeoFencePolygon geoFencePolygon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GeoFenceCircle getGeoFenceCircle() {
        return geoFenceCircle;
    }

    public void setGeoFenceCircle(GeoFenceCircle geoFenceCircle) {
        this.geoFenceCircle = geoFenceCircle;
    }

    public GeoFencePolygon getGeoFencePolygon() {
        return geoFencePolygon;
    }

    public void setGeoFencePolygon(GeoFencePolygon geoFencePolygon) {
        this.geoFencePolygon = geoFencePolygon;
    }
}
