package com.brabevel.core.geometry

/**
 * The GeoJSON kind of a geometry.
 */
enum class GeometryType {
    Point,
    MultiPoint,
    LineString,
    MultiLineString,
    Polygon,
    MultiPolygon,
    GeometryCollection,
    Circle
}
