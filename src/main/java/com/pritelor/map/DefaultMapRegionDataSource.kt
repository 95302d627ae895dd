/*
 * Loads one map region by serial from the current database and emits it through an RxJava Single.
 * getMapRegionForSerial hands a row mapper to getCursor. getCursor first extends the shared
 * projection with any optional columns the table has, then runs the query. The mapper reads
 * columns by their projection index, so those columns must be added before it runs. A missing row,
 * a missing database or an SQL error all end as an IllegalArgumentException.
 */
package com.pritelor.map

import android.database.SQLException

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor

import com.pritelor.core.util.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.selbero.azimov.util.Projection
import com.selbero.azimov.util.SqliteDB

import io.reactivex.rxjava3.core.Single

/**
 * Default implementation which uses the database component to query the MapRegion entity
 */
class DefaultMapRegionDataSource(
) : MapRegionDataSource {

    /**
     * The column order sets the index each column is read from; the optional deep-map columns are
     * appended at runtime by getCursor.
     */
    val projection = Projection(
        "map_region.serial _id",
        "map_region.name",
        "map_region.tiles_url",
        "map_region.gps_lat",
        "map_region.gps_long",
        "map_region.zoom_level",
        "map_region.show_main_map",
        "map_region.min_zoom",
        "map_region.max_zoom",
        "map_region.sort_order",
        "map_region.subtitle",
        "map_region.ocean_map"
    )

    /**
     * Only the first row is mapped. Flags count as true only when stored as 1, so null or any
     * other number gives false. An optional column that was never added has a negative index and
     * falls back to false or null.
     */
    override fun getMapRegionForSerial(serial: Long): Single<MapRegion> =

        Single.create { emitter ->
            val result = getCursor(serial) {
                (if (next().value) MapRegion(
                    serial = serial,
                    name = getString(projection.index("map_region.name")),
                    tilesUrl = getString(projection.index("map_region.tiles_url")),
                    gpsLat = getDouble(projection.index("map_region.gps_lat")),
                    gpsLong = getDouble(projection.index("map_region.gps_long")),
                    zoomLevel = getLong(projection.index("map_region.zoom_level"))?.toInt(),
                    showMainMap = getLong(projection.index("map_region.show_main_map")) != null && getLong(projection.index("map_region.show_main_map")) == 1L,
                    minZoom = getLong(projection.index("map_region.min_zoom"))?.toInt(),
                    maxZoom = getLong(projection.index("map_region.max_zoom"))?.toInt(),
                    sortOrder = getLong(projection.index("map_region.sort_order"))?.toInt(),
                    subtitle = getString(projection.index("map_region.subtitle")),
                    oceanMap = getLong(projection.index("map_region.ocean_map")) != null && getLong(projection.index("map_region.ocean_map")) == 1L,
                    isDeepMap = if (projection.index("map_region.is_deep_map") >= 0) getLong(
                        projection.index("map_region.is_deep_map")
                    ) == 1L else false,
                    centreId = if (projection.index("map_region.deep_map_centre_id") >= 0) getString(
                        projection.index("map_region.deep_map_centre_id")
                    ) else null,
                    meridianMapId = if (projection.index("map_region.meridian_map_id") >= 0) getString(
                        projection.index("map_region.meridian_map_id")
                    ) else null
                ) else null)
                    .let {
                        // Wrapping the row as a QueryResult.Value lets getCursor unwrap it with
                        // `.value` after executeQuery returns.
                        QueryResult.Value(it)
                    }
            }

            result?.let {
                emitter.onSuccess(it)
            } ?: run {
                // When the subscriber has already disposed, the error is not emitted.
                if (!emitter.isDisposed)
                    emitter.onError(IllegalArgumentException("No map region exists for given serial"))
            }
        }

    private fun getCursor(serial: Long, mapper: SqlCursor.() -> QueryResult<MapRegion?>): MapRegion? {

        // These checks run on every call, before the query is built, so the mapper's index lookups
        // find the optional columns.
        if (SqliteDB.fieldExists("map_region", "is_deep_map")) {
            projection.addColumn("map_region.is_deep_map")
        }
        if (SqliteDB.fieldExists("map_region", "deep_map_centre_id")) {
            projection.addColumn("map_region.deep_map_centre_id")
        }
        if (SqliteDB.fieldExists("map_region", "meridian_map_id")) {
            projection.addColumn("map_region.meridian_map_id")
        }

        // Only regions flagged for the main map match, so a serial with show_main_map other than 1
        // yields no row.
        val query =
            "SELECT ${projection.columnsSql()} FROM map_region WHERE map_region.show_main_map=1 AND serial=$serial"
        return try {
            (Product().get(DatabaseComponent::class).scheduleDatabaseUseCase().currentDatabase()
                ?.executeQuery(
                    null,
                    query,
                    mapper,
                    0,
                    null
                )?.value)
        } catch (e: SQLException) {
            // An SQL failure becomes null, which the caller reports as a missing region.
            null
        }
    }
}
