/*
 * Builds map data from the running Pointr SDK by resolving a site or building through its
 * SiteManager and by packaging a map-widget configuration for the requested display mode. Every
 * public method first checks that PointrSource.pointr is in the RUNNING state and otherwise
 * returns POINTR_IS_NOT_IN_A_RUNNING_STATE, so calls fail until the SDK has started. The
 * MapBuilding returned by either building method is what getPointrMapWidget wraps with its
 * configuration and zoom limits.
 */
package com.pritelor.pointr.data.remote

import com.pritelor.pointr.PointrSource
import com.pritelor.pointr.config.PointrConfig
import com.pritelor.pointr.domain.model.MapDataSourceDTO.MapBuilding
import com.pritelor.pointr.domain.model.MapDataSourceDTO.MapRegion
import com.pritelor.pointr.domain.model.MapDataSourceDTO.MapWidget
import com.pritelor.pointr.domain.util.DataSourceError
import com.pritelor.pointr.domain.util.ErrorType.Remote
import com.pritelor.pointr.domain.util.Result
import com.pritelor.pointr.presentation.model.PointrMapConfiguration
import com.brabevel.core.geometry.GeoPoint
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Building
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.core.map.views.PTRMapWidgetDisplaySpecs
import com.brabevel.core.site.SiteManager

class DefaultPointrRemoteDataSource(private val config: PointrConfig) : PointrRemoteDataSource {


    override fun getPointrBuilding(mapRegion: MapRegion): Result<MapBuilding, DataSourceError> {
        // A null SiteManager here means the SDK is absent or not running.
        val siteManager = this.checkPointrStateAndSiteManager()
        return if (siteManager != null) {
            val site = this.createSiteWithIdentifier(mapRegion.buildingAndSite, siteManager)
            // A missing site is accepted only when both GPS coordinates exist; for example, no
            // site with gpsLat 40.0 and gpsLong null yields POINTR_NO_INITIAL_LOCATION_FOUND.
            if (site == null && (mapRegion.gpsLat == null || mapRegion.gpsLong == null)) {
                return Result.Error(Remote.POINTR_NO_INITIAL_LOCATION_FOUND)
            }
            Result.Success(
                MapBuilding(
                    building = null,
                    site = site,
                    null,
                    siteManager = siteManager,
                    geoPoint = GeoPoint(mapRegion.gpsLat ?: 0.0, mapRegion.gpsLong ?: 0.0)
                )
            )
        } else {
            Result.Error(Remote.POINTR_IS_NOT_IN_A_RUNNING_STATE)
        }
    }

    override fun getPointrBuildingWithBuildingId(buildingInternalId: Int): Result<MapBuilding, DataSourceError> {
        val siteManager = this.checkPointrStateAndSiteManager()
        return if (siteManager != null) {
            // An unknown id still returns Success, with building and site both null.
            val building = this.getBuildingWithId(buildingInternalId, siteManager)
            Result.Success(
                MapBuilding(
                    building = building,
                    site = building?.site,
                    null,
                    siteManager = siteManager,
                    geoPoint = null
                )
            )
        } else {
            Result.Error(Remote.POINTR_IS_NOT_IN_A_RUNNING_STATE)
        }
    }

    override fun getPointrMapWidget(
        mapBuilding: MapBuilding,
        maxZoomLevel: Double?,
        minZoomLevel: Double?,
        isJoystickEnabled: Boolean ,
        mapType: PointrMapConfiguration,
    ): Result<MapWidget, DataSourceError> {
        // The state is checked directly here because this method needs no SiteManager.
        val state = PointrSource.pointr?.state
        if (state != Pointr.State.RUNNING) {
            return Result.Error(Remote.POINTR_IS_NOT_IN_A_RUNNING_STATE)
        }

        // Starts from the SDK defaults with the optional controls switched off; the branches below
        // switch back on only what each mode needs.
        val mapWidgetConfiguration = PTRMapWidgetConfiguration.defaultConfiguration().apply {
            ptrMapWidgetDisplaySpecs = PTRMapWidgetDisplaySpecs(false, true)
            isExitButtonShown = false
            isMapTrackingModeButtonEnabled = false
            isSearchEnabled = false
            isToastMessagesEnabled = false
            isPoiDetailViewEnabled = false
            isQuickAccessEnabled = false
            isInfoButtonEnabled = false
            isOnboardingEnabled = false
        }
        when (mapType) {
            PointrMapConfiguration.STANDARD -> {
                mapWidgetConfiguration.apply {
                    isLocationEnabled = true
                    isRouteSummaryEnabled = true
                    isPathFindingEnabled = true
                    // The this. qualifier is needed because the parameter has the same name as the
                    // configuration property.
                    this.isJoystickEnabled = isJoystickEnabled
                    isSearchEnabled = true
                    isBuildingLevelSelectorEnabled = true
                    isMapTrackingModeButtonEnabled = true
                    isToastMessagesEnabled = true
                    isOnboardingEnabled = true
                }
            }
            // Detail display keeps search, toasts and onboarding off from the base setup and also
            // turns off location, routing, joystick and the level selector.
            PointrMapConfiguration.DETAILS_DISPLAY -> {
                mapWidgetConfiguration.apply {
                    isLocationEnabled = false
                    isRouteSummaryEnabled = false
                    isPathFindingEnabled = false
                    this.isJoystickEnabled = false
                    isBuildingLevelSelectorEnabled = false
                }
            }
            // Fullscreen enables location and routing like STANDARD but leaves search, the
            // tracking button, toasts and onboarding off and hides the level selector.
            PointrMapConfiguration.FULLSCREEN -> {
                mapWidgetConfiguration.apply {
                    isLocationEnabled = true
                    isRouteSummaryEnabled = true
                    isPathFindingEnabled = true
                    this.isJoystickEnabled = isJoystickEnabled
                    isBuildingLevelSelectorEnabled = false
                }
            }
        }

        // Null zoom limits fall back to 20.0 for the maximum and 0.0 for the minimum.
        return Result.Success(MapWidget(mapWidgetConfiguration, mapBuilding, maxZoomLevel ?: 20.0, minZoomLevel ?: 0.0))
    }

    private fun checkPointrStateAndSiteManager(): SiteManager? {
        val state = PointrSource.pointr?.state
        return if (state != Pointr.State.RUNNING) {
            null
        } else PointrSource.pointr?.siteManager
    }

    private fun createSiteWithIdentifier(centerMap: Map<String, String>, siteManager: SiteManager): Site? {
        // The "site" value is parsed with toInt, so a non-numeric string throws
        // NumberFormatException; a missing key returns null without asking the SiteManager.
        return centerMap["site"]?.let { siteManager.getSite(it.toInt()) }
    }

    private fun createBuildingWithIdentifier(centerMap: Map<String, String>, siteManager: SiteManager): Building? {
        return centerMap["building"]?.let { siteManager.getBuilding(it.toInt()) }
    }

    private fun getBuildingWithId(buildingInternalId: Int, siteManager: SiteManager): Building? {
        return siteManager.getBuilding(buildingInternalId)
    }
}
