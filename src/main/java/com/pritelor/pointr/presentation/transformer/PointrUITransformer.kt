/*
 * Builds the map screen model in one pass. toPointrMapUI copies the building's site, level,
 * position and zoom limits into the loading data, then converts the widget's venue and favourites
 * through the two helper methods. Every venue conversion goes through toVenueDataUI, which turns a
 * null venue into a null result.
 */
package com.pritelor.pointr.presentation.transformer

import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.presentation.model.PointrLoadingMapData
import com.pritelor.pointr.presentation.model.PointrMapUI
import com.pritelor.pointr.presentation.model.VenueDataUI
import com.pritelor.pointr.presentation.model.VenueScheduleItemsDataUI

/**
 * Turns the map and venue data of the domain layer into the models the Pointr screens render.
 */
class PointrUITransformer {

    /**
     * The widget's maxLevel and minLevel become the zoom limits. The venue is converted without
     * schedule items, so its venueSessions is null here.
     */
    fun toPointrMapUI(mapWidget: MapDataSourceDTO.MapWidget): PointrMapUI =
        PointrMapUI(
            configuration = mapWidget.configuration,
            loadMapData = PointrLoadingMapData(
                site = mapWidget.mapBuilding.site,
                building = mapWidget.mapBuilding.building,
                level = mapWidget.mapBuilding.level,
                geoPoint = mapWidget.mapBuilding.geoPoint,
                maxZoomLevel = mapWidget.maxLevel,
                minZoomLevel = mapWidget.minLevel
            ),
            venueData = toVenueDataUI(mapWidget.venueData),
            favList = toFavListDataUI(mapWidget.favList)
        )

    /** A missing list stays missing; the screen tells "no favourites loaded" from "none". */
    fun toFavListDataUI(favs: List<MapDataSourceDTO.Venue>?): List<VenueDataUI>? =
        favs?.mapNotNull { toVenueDataUI(it) }

    /**
     * Copies the venue's fields one to one; only venueSessions comes from the second argument, and
     * it is null unless a caller passes schedule items.
     */
    fun toVenueDataUI(
        venue: MapDataSourceDTO.Venue?,
        scheduleItemData: VenueScheduleItemsDataUI? = null,
    ): VenueDataUI? = venue?.let {
        VenueDataUI(
            serial = it.serial,
            originalSerial = it.originalSerial,
            name = it.name,
            subtitle = it.subtitle,
            addressStreet = it.addressStreet,
            gpsLat = it.gpsLat,
            gpsLong = it.gpsLong,
            pictureUrl = it.pictureUrl,
            pictureBigUrl = it.pictureBigUrl,
            indexSerials = it.indexSerials,
            venueSessions = scheduleItemData
        )
    }
}
