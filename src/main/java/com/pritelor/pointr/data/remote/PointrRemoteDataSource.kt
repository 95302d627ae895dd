/*
 * Declares the map-data operations backed by the Pointr SDK, each returning a Result that holds
 * either the model or a DataSourceError.
 */
package com.pritelor.pointr.data.remote

import com.pritelor.pointr.domain.model.MapDataSourceDTO.MapBuilding
import com.pritelor.pointr.domain.model.MapDataSourceDTO.MapRegion
import com.pritelor.pointr.domain.model.MapDataSourceDTO.MapWidget
import com.pritelor.pointr.domain.util.DataSourceError
import com.pritelor.pointr.domain.util.Result
import com.pritelor.pointr.presentation.model.PointrMapConfiguration

interface PointrRemoteDataSource {
    fun getPointrBuilding(mapRegion: MapRegion): Result<MapBuilding, DataSourceError>
    fun getPointrBuildingWithBuildingId(buildingInternalId: Int): Result<MapBuilding, DataSourceError>
    /**
     * isJoystickEnabled defaults to false here; implementations inherit that default, so callers
     * may leave it out.
     */
    fun getPointrMapWidget(
        mapBuilding: MapBuilding,
        maxZoomLevel: Double?,
        minZoomLevel: Double?,
        isJoystickEnabled: Boolean = false,
        mapType: PointrMapConfiguration
    ): Result<MapWidget, DataSourceError>
}
