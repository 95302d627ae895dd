/*
 * Forwards map events to listeners of a map widget fragment that is held only through a weak
 * reference. Each notify method reads the widget and, in most cases, requires its mapFragment to
 * be non-null. It then passes a lambda to the widget's advertise method, which casts its argument
 * to the listener type and calls the matching callback. Arguments of other types make the safe
 * cast yield null, so nothing is called for them. Failures take a separate route that picks the
 * listener type by whether mapEventsHandler is set, and marker and quick-access taps skip the
 * fragment check.
 */
package com.brabevel

import com.brabevel.core.geojson.Feature
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.MapTrackingMode
import com.brabevel.core.map.models.PTRError
import com.brabevel.core.map.models.PTRMapViewBounds
import com.brabevel.core.map.models.PTRMapViewMarker
import com.brabevel.core.map.models.analyticsDescription
import com.brabevel.core.map.models.events_listeners.MapEventsListener
import com.brabevel.core.map.models.events_listeners.MapWidgetEventsListener
import com.brabevel.core.map.views.PTRMapFragment
import com.brabevel.core.map.views.PTRMapWidgetFragment
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.CalculatedLocation

import java.lang.ref.WeakReference

internal class MapWidgetEventsDispatcher(mapWidget: PTRMapWidgetFragment) {

    /**
     * Weak so the dispatcher does not keep the widget alive; once it is collected, get() returns
     * null and every notify method returns without telling anyone.
     */
    private val mapWidgetRef = WeakReference(mapWidget)

    fun notifyScrolled(bounds: PTRMapViewBounds) {
        // Because let is inline, the return after the elvis leaves notifyScrolled itself, so with
        // no mapFragment no listener hears of the scroll.
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            // The widget is read from the reference a second time instead of reusing mapWidget, so
            // if it was collected between the two reads the event is dropped.
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidScrollTo(mapFragment, bounds) }
        }
    }

    fun notifyZoom(zoom: Double) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            // Same two-step lookup as notifyScrolled: a null widget or a null mapFragment ends the
            // call silently.
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidZoom(mapFragment, zoom) }
        }
    }

    fun notifyRotated(rotation: Double) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidRotate(mapFragment, rotation) }
        }
    }

    fun notifyFling() {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidReceiveFling(mapFragment) }
        }
    }

    fun notifyFeatureTapped(feature: Feature) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            // The raw feature goes to listeners unchanged; no filtering by feature kind happens
            // here.
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidReceiveTapOnFeature(mapFragment, feature) }
        }
    }

    fun notifyPoiTapped(poi: Poi) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidReceiveTapOnPoi(mapFragment, poi) }
        }
    }

    fun notifyBuildingTapped(building: Building) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidReceiveTapOnBuilding(mapFragment, building) }
        }
    }

    fun notifySiteTapped(site: Site) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidReceiveTapOnSite(mapFragment, site) }
        }
    }

    /**
     * buildingChanged is forwarded exactly as the caller computed it; this method does not compare
     * buildings.
     */
    fun notifyLevelChanged(newLevel: Level, buildingChanged: Boolean) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidChangeLevel(mapFragment, newLevel, buildingChanged) }
        }
    }

    fun notifyMapTapped(tappedLocation: CalculatedLocation) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidReceiveTap(mapFragment, tappedLocation) }
        }
    }

    fun notifyVisibleSites(sites: List<Site>, buildings: List<Building>) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidDetectVisibleSites(mapFragment, sites, buildings) }
        }
    }

    /**
     * A null site is forwarded as null to mapDidDetectFocusedSite, together with the buildings
     * list.
     */
    fun notifyFocusedSite(site: Site?, buildings: List<Building>) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidDetectFocusedSite(mapFragment, site, buildings) }
        }
    }

    fun notifyTrackingModeChanged(previousTrackingMode: MapTrackingMode, newTrackingMode: MapTrackingMode) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            // The modes reach listeners in argument order, previous first and new second.
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidChangeTrackingMode(mapFragment, previousTrackingMode, newTrackingMode) }
        }
    }

    fun notifyRegionChanged(animated: Boolean) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidChangeRegion(mapFragment, animated) }
        }
    }

    fun notifyFailure(error: PTRError) {
        // Unlike the other methods, the advertise calls below use the captured mapWidget rather
        // than a fresh read of the reference.
        this.mapWidgetRef.get()?.let { mapWidget ->

            val analyticsErrorDescription = error.analyticsDescription

            val mapFragment = mapWidget.mapFragment

            mapFragment ?: return

            // Priority to MapEventsListener
            if (mapWidget.mapEventsHandler != null) {

                mapWidget.advertise { (it as? MapEventsListener)?.mapDidFailToLoad(mapFragment, error) }

                // Also report the failure as an Exception carrying the analytics description
                try {
                    // An Exception thrown out of this second advertise call is swallowed, while
                    // one thrown by the first call still propagates.
                    mapWidget.advertise { (it as? MapEventsListener)?.mapDidFailToLoad(mapFragment, Exception(analyticsErrorDescription)) }
                } catch (ignore: Exception) {
                }
            } else {
                mapWidget.advertise { (it as? MapWidgetEventsListener)?.onFailure(error) }
            }
        }
    }

    fun notifyMarkerTapped(marker: PTRMapViewMarker) {
        // No mapFragment check here, so the tap is forwarded even while the widget has no
        // fragment; the callback takes no fragment argument.
        this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.mapDidReceiveTapOnMarker(marker) }
    }

    fun notifyQuickAccessMarkerTapped(poi: Poi, index: Int) {
        // The index is passed through as given, with no range check.
        this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.onMapDidReceiveTapOnQuickAccessMarker(poi, index) }
    }

    fun notifyCarTapped(feature: Feature) {
        this.mapWidgetRef.get()?.let { mapWidget ->
            val mapFragment = mapWidget.mapFragment ?: return
            // Follows the same fragment-required path as notifyFeatureTapped but calls
            // onMapDidReceiveTapOnCar.
            this.mapWidgetRef.get()?.advertise { (it as? MapEventsListener)?.onMapDidReceiveTapOnCar(mapFragment, feature) }
        }
    }
}
