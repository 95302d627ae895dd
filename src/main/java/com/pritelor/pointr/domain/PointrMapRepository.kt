/*
 * Declares suspend map data lookups: a building comes from a region or an internal id, and a
 * widget is built from a building, an optional region and a configuration. Each call fails through
 * Result with DataSourceError.
 */
package com.pritelor.pointr.domain

import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.DataSourceError
import com.pritelor.pointr.domain.util.Result
import com.pritelor.pointr.presentation.model.PointrMapConfiguration

interface PointrMapRepository {

    suspend fun getMapWidget(
        mapRegion: MapDataSourceDTO.MapRegion?,
        mapBuilding: MapDataSourceDTO.MapBuilding,
        mapType: PointrMapConfiguration
    ): Result<MapDataSourceDTO.MapWidget, DataSourceError>

    suspend fun getBuilding(mapRegion: MapDataSourceDTO.MapRegion): Result<MapDataSourceDTO.MapBuilding, DataSourceError>

    suspend fun getBuildingWithId(buildingInternalId: Int): Result<MapDataSourceDTO.MapBuilding, DataSourceError>

}
