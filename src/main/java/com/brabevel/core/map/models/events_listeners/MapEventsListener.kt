package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.geojson.Feature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRMapViewBounds
import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedLocation

/**
 * Interface for listening to various map events related to Pointr SDK services, such as loading, interaction, and UI selection.
 */
interface MapEventsListener : PTRListener {

    /**
     * Called when the map starts loading.
     *
     * @param mapFragment The map fragment associated with this event.
     */
    fun mapDidStartLoading(mapFragment: PTRMapFragment) {}

    /**
     * Called when the map ends loading.
     *
     * @param mapFragment The map fragment associated with this event.
     */
    fun mapDidEndLoading(mapFragment: PTRMapFragment) {}

    /**
     * Called when the map fails to load due to an error.
     *
     * @param mapFragment The map fragment associated with this event.
     * @param ptrError The error encountered during loading.
     */
    fun mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError) {}

    /**
     * Called when the map fails to load due to an Exception error.
     * @param mapFragment The map fragment associated with this event.
     * @param failure The exception error encountered during.
     */
    @Deprecated(
        message = "use [mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRError)] instead",
        replaceWith = ReplaceWith(
            "mapDidFailToLoad(mapFragment: PTRMapFragment, ptrError: PTRUIError)",
            "com.brabevel.core.map.models.events_listeners.MapEventsListener"
        )
    )
    /**
     * Deprecated overload kept so older implementers still compile; it has an empty default body
     * like the other callbacks, so implementing it is optional. Because the name is shared with
     * the PTRError version, overload resolution picks between them by the type of the second
     * argument, so a PTRError and an Exception never reach the same method. New code should
     * implement the PTRError version. The ReplaceWith text names a PTRUIError parameter type,
     * while the replacement method shown above takes PTRError; the IDE quick-fix uses that text as
     * written. Every method in this interface has an empty default body, so an implementer
     * overrides only the events it needs and the rest do nothing.
     */
    fun mapDidFailToLoad(mapFragment: PTRMapFragment, failure: Exception) {}
    /**
     * Called when a POI is tapped on the map.
     *
     * @param mapFragment The map fragment where the POI was tapped.
     * @param poi The POI that was tapped.
     */
    fun mapDidReceiveTapOnPoi(mapFragment: PTRMapFragment, poi: Poi) {}

    /**
     * Called when a building is tapped on the map.
     *
     * @param mapFragment The map fragment where the building was tapped.
     * @param building The building that was tapped.
     */
    fun mapDidReceiveTapOnBuilding(mapFragment: PTRMapFragment, building: Building) {}

    /**
     * Called when a site is tapped on the map.
     *
     * @param mapFragment The map fragment where the site was tapped.
     * @param site The site that was tapped.
     */
    fun mapDidReceiveTapOnSite(mapFragment: PTRMapFragment, site: Site) {}

    /**
     * Called when the tracking mode of the map changes.
     *
     * @param mapFragment The map fragment where the tracking mode changed.
     * @param previousTrackingMode The previous tracking mode.
     * @param newTrackingMode The new tracking mode.
     */
    fun mapDidChangeTrackingMode(mapFragment: PTRMapFragment, previousTrackingMode: MapTrackingMode, newTrackingMode: MapTrackingMode) {}

    /**
     * Called when the zoom level of the map changes.
     *
     * @param mapFragment The map fragment where the zoom level changed.
     * @param zoomValue The new zoom value.
     */
    fun mapDidZoom(mapFragment: PTRMapFragment, zoomValue: Double) {}

    /**
     * Called when the map level is updated.
     *
     * @param mapFragment The map fragment where the level changed.
     * @param level The new level.
     * @param shouldZoomToLevel Whether the map should zoom to the new level.
     */
    fun mapDidChangeLevel(mapFragment: PTRMapFragment, level: Level, shouldZoomToLevel: Boolean) {}

    /**
     * Called when a location is tapped on the map.
     *
     * @param mapFragment The map fragment where the tap occurred.
     * @param tappedLocation The calculated location where the tap occurred.
     */
    fun mapDidReceiveTap(mapFragment: PTRMapFragment, tappedLocation: CalculatedLocation) {}

    /**
     * Called when the map receives a fling.
     *
     * @param mapFragment The map fragment where the fling occurred.
     */
    fun mapDidReceiveFling(mapFragment: PTRMapFragment) {}

    /**
     * Called when the map's style is updated.
     *
     * @param mapFragment The map fragment where the style was updated.
     */
    fun mapDidUpdateStyle(mapFragment: PTRMapFragment) {}

    /**
     * Called when the map's camera rotates.
     *
     * @param mapFragment The map fragment where the rotation occurred.
     * @param rotationalDirection The new rotational direction.
     */
    fun mapDidRotate(mapFragment: PTRMapFragment, rotationalDirection: Double) {}

    /**
     * Called when a marker is tapped on the map.
     *
     * @param marker The marker that was tapped.
     */
    fun mapDidReceiveTapOnMarker(marker: PTRMapViewMarker) {}

    /**
     * Called when a quick access marker on the map is tapped.
     *
     * @param poi The POI associated with the quick access marker.
     * @param number The number of the marker that was tapped.
     */
    fun onMapDidReceiveTapOnQuickAccessMarker(poi: Poi, number: Int) {}

    /**
     * Called when a feature is tapped on the map.
     *
     * @param mapFragment The map fragment where the feature was tapped.
     * @param feature The calculated feature that was tapped.
     */
    fun mapDidReceiveTapOnFeature(mapFragment: PTRMapFragment, feature: Feature) {}

    /**
     * Called when the map ends its scroll event.
     *
     * @param mapFragment The map fragment where the scroll ended.
     * @param bounds The bounds of the map after the scroll.
     */
    fun mapDidScrollTo(mapFragment: PTRMapFragment, bounds: PTRMapViewBounds) {}

    /**
     * Called when the map region changes.
     *
     * @param mapFragment The map fragment where the region changed.
     * @param animated Boolean indicating if the change was animated.
     */
    fun mapDidChangeRegion(mapFragment: PTRMapFragment, animated: Boolean) {}

    /**
     * Called when a specific visible site is focused on the map.
     *
     * @param mapFragment The map fragment where the focus occurred.
     * @param site The focused site.
     * @param buildings The list of visible buildings.
     */
    fun mapDidDetectFocusedSite(mapFragment: PTRMapFragment, site: Site?, buildings: List<Building>) {}

    /**
     * Called when there are visible sites on the map.
     *
     * @param mapFragment The map fragment where the sites are visible.
     * @param site The list of visible sites.
     * @param buildings The list of visible buildings.
     */
    fun mapDidDetectVisibleSites(mapFragment: PTRMapFragment, site: List<Site>, buildings: List<Building>) {}

    /**
     * Called when the car feature on the map is tapped.
     *
     * @param mapFragment The map fragment where the car feature was tapped.
     * @param feature The tapped car feature.
     */
    fun onMapDidReceiveTapOnCar(mapFragment: PTRMapFragment, feature: Feature) {}
}
