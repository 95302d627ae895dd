/*
 * Builds a map widget from a venue serial, a building id or a map region id by chaining repository
 * lookups on the given dispatcher, which defaults to IO. Each chain stops at the first
 * Result.Error and returns it unchanged. The venue and region paths go from map region to building
 * to widget through handleMapResult, while the building path skips the region. Each successful
 * widget is copied with the favourites list and, on the venue path only, the venue.
 */
package com.pritelor.pointr.domain

import com.pritelor.pointr.domain.model.MapDataSourceDTO
import com.pritelor.pointr.domain.util.DataSourceError
import com.pritelor.pointr.domain.util.Result
import com.pritelor.pointr.presentation.model.PointrMapConfiguration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetPointrMapUseCase(
    private val mapRegionRepository: MapRegionRepository,
    private val pointrMapRepository: PointrMapRepository,
    private val venueRepository: VenueRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    suspend fun getPointrMapFromVenue(
        venueSerial: Long,
        mapType: PointrMapConfiguration,
        venueFallback: Boolean
    ): Result<MapDataSourceDTO.MapWidget, DataSourceError> = withContext(dispatcher) {
        // The region result is not checked here. An error from it reaches handleMapResult only
        // after getVenue succeeds, so a venue error wins over a region error.
        val mapRegionResult = mapRegionRepository.getMapRegionFromVenueSerial(venueSerial)
        // This value is used as a plain list rather than a Result, so fetching favourites can
        // never end the chain early.
        val venueFavList = venueRepository.getVenueFavs(venueFallback)

        val venue =  when (val result = venueRepository.getVenue(venueSerial)) {
            is Result.Error -> return@withContext result
            is Result.Success -> result.data
        }

        handleMapResult(mapRegionResult, mapType, venue, venueFavList)
    }

    suspend fun getPointrMapFromBuilding(
        buildingId: Int,
        mapType: PointrMapConfiguration,
        venueFallback: Boolean
    ): Result<MapDataSourceDTO.MapWidget, DataSourceError> = withContext(dispatcher) {
        val venueFavList = venueRepository.getVenueFavs(venueFallback)

        val mapBuilding =  when (val result = pointrMapRepository.getBuildingWithId(buildingId)) {
            is Result.Error -> return@withContext result
            is Result.Success -> result.data
        }

        // Passes null for the region because this path never looks one up.
        val mapWidget = when (val result = pointrMapRepository.getMapWidget(null, mapBuilding, mapType)) {
            is Result.Error -> return@withContext result
            is Result.Success -> result.data
        }

        // venueData is forced to null, replacing whatever the repository put on the widget.
        return@withContext Result.Success(mapWidget.copy(venueData = null, favList = venueFavList))
    }

    suspend fun getPointrMap(
        mapRegionId: Long,
        mapType: PointrMapConfiguration,
        venueFallback: Boolean
    ): Result<MapDataSourceDTO.MapWidget, DataSourceError> = withContext(dispatcher) {

        val mapRegionResult = mapRegionRepository.getMapRegion(mapRegionId)
        val venueFavList = venueRepository.getVenueFavs(venueFallback)

        // No venue is known from a region id, so venueData stays null.
        handleMapResult(mapRegionResult, mapType, null, venueFavList)
    }

    private suspend fun handleMapResult(
        mapRegionResult: Result<MapDataSourceDTO.MapRegion, DataSourceError>,
        mapType: PointrMapConfiguration,
        venueData: MapDataSourceDTO.Venue?,
        venueFavList: List<MapDataSourceDTO.Venue>
    ): Result<MapDataSourceDTO.MapWidget, DataSourceError> {

        val mapRegion =  when (mapRegionResult) {
            is Result.Error -> {
                return mapRegionResult
            }
            is Result.Success -> {
                mapRegionResult.data
            }
        }

        // getMapWidget below needs both the region and this building, so the lookups must run in
        // this order.
        val mapBuilding = when (val result = pointrMapRepository.getBuilding(mapRegion)) {
            is Result.Error -> return result
            is Result.Success -> result.data
        }

        val mapWidget = when (val result = pointrMapRepository.getMapWidget(mapRegion, mapBuilding, mapType)) {
            is Result.Error -> return result
            is Result.Success -> result.data
        }

        // The copy overwrites venueData and favList, so the caller's values always replace the
        // repository's.
        return Result.Success(mapWidget.copy(venueData = venueData, favList = venueFavList))
    }
}
