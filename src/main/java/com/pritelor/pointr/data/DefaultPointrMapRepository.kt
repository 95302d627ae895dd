/*
 * Implements PointrMapRepository by handing building and map-widget requests to the remote data
 * source. The joystick flag is fixed when the repository is constructed and defaults to false. It
 * is passed into every widget request together with the caller's building, the region's zoom
 * limits and the map configuration.
 */
package com.pritelor.pointr.data

import com.pritelor.pointr.data.remote.PointrRemoteDataSource
import com.pritelor.pointr.domain.PointrMapRepository
import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.DataSourceError
import com.pritelor.pointr.domain.util.Result
import com.pritelor.pointr.presentation.model.PointrMapConfiguration

class DefaultPointrMapRepository(
    private val remoteDataSource: PointrRemoteDataSource,
    private val isJoystickEnabled: Boolean = false
) : PointrMapRepository {

    override suspend fun getBuilding(mapRegion: MapDataSourceDTO.MapRegion): Result<MapDataSourceDTO.MapBuilding, DataSourceError> {
        return remoteDataSource.getPointrBuilding(mapRegion)
    }

    override suspend fun getBuildingWithId(buildingInternalId: Int): Result<MapDataSourceDTO.MapBuilding, DataSourceError> {
        return remoteDataSource.getPointrBuildingWithBuildingId(buildingInternalId)
    }

    override suspend fun getMapWidget(
        mapRegion: MapDataSourceDTO.MapRegion?,
        mapBuilding: MapDataSourceDTO.MapBuilding,
        mapType: PointrMapConfiguration
    ): Result<MapDataSourceDTO.MapWidget, DataSourceError> {
        // A null region is allowed, and both zoom limits are then passed as null. The maximum zoom
        // level is passed before the minimum, so keep that order if the remote signature changes.
        return remoteDataSource.getPointrMapWidget(
            mapBuilding,
            mapRegion?.maxZoomLevel,
            mapRegion?.minZoomLevel,
            isJoystickEnabled,
            mapType
        )
    }

}
