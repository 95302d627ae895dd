/*
 * Checks how DefaultMapRegionDataSource resolves a venue to its map region from the schedule
 * database. setUp serves one event with two venues from a local EventBackendServer on port 8765,
 * links each venue to its own map_region row, then runs the schedule database startup use case to
 * completion. The data source is therefore read only after the database has been downloaded and
 * opened. The two tests differ only in the venue asked for: venue 5's region has show_main_map 1
 * and is returned, while venue 6's has 0 and the lookup fails with IllegalArgumentException.
 */
package com.pritelor.map

import android.content.ContentValues
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.database.DatabaseComponent
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase
import com.selbero.azimov.model.Model
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * A venue's map region, read from the schedule database the app downloads from the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class MapRegionLookupTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Registers StatFs figures for the app's schedule folder, so any free-space reading taken
        // on that path during the download sees these block counts.
        ShadowStatFs.registerStats(File(Model.getAppFolder(context), "schedule"), 1_000_000, 1_000_000, 1_000_000)
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.addVenue("demo", 5, "Hall A", "1 Main St")
        server.addVenue("demo", 6, "Hall B", "1 Main St")
        // Region 7 is flagged for the main map (show_main_map 1) and region 8 is not; the link
        // calls below tie venue 5 to 7 and venue 6 to 8, which is the difference the two tests
        // check.
        region(7, "Exhibition", 1)
        region(8, "Back office", 0)
        link(5, 7)
        link(6, 8)
        server.start(8765)
        // openDatabase emits startup states as a flow; toList collects every state under
        // runBlocking, so setUp returns only once the flow has ended.
        val states = runBlocking {
            Product.getInstance().get(DatabaseComponent::class).getScheduleDatabaseStartupUseCase()
                .openDatabase(ScheduleDatabaseStartupUseCase.Request("demo")).toList()
        }
        // Only the last state is checked; the whole list goes into the message, showing where
        // startup stopped if it never reached Completed.
        assertEquals(states.toString(), ScheduleDatabaseStartupUseCase.State.Completed, states.last())
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Adds one map_region row, together with the table's CREATE statement, to the demo event's
     * schedule. Columns not put into the ContentValues, such as tiles_url, min_zoom and
     * sort_order, are left unset in the row.
     */
    private fun region(serial: Long, name: String, showMainMap: Long) = server.addScheduleRow(
        "demo", "map_region",
        "CREATE TABLE map_region (serial INTEGER PRIMARY KEY, name TEXT, tiles_url TEXT, gps_lat REAL, gps_long REAL,"
            + " zoom_level INTEGER, show_main_map INTEGER, min_zoom INTEGER, max_zoom INTEGER, sort_order INTEGER,"
            + " subtitle TEXT, ocean_map INTEGER, is_deep_map INTEGER)",
        ContentValues().apply {
            put("serial", serial); put("name", name); put("gps_lat", 51.5); put("gps_long", -0.1)
            put("zoom_level", 17); put("show_main_map", showMainMap); put("is_deep_map", 1)
        })

    private fun link(venue: Long, region: Long) = server.addScheduleRow(
        "demo", "venue_map_region_links", "CREATE TABLE venue_map_region_links (venue INTEGER, map_region INTEGER)",
        ContentValues().apply { put("venue", venue); put("map_region", region) })

    @Test
    fun aVenueFindsItsMapRegion() {
        // blockingGet waits on the returned single. Venue 5 maps to region 7, whose row gives
        // zoom_level 17 and is_deep_map 1, and the test expects that 1 to read as true.
        val region = DefaultMapRegionDataSource().getMapRegionForDataObject("venue", 5).blockingGet()
        assertEquals(7L, region.serial)
        assertEquals("Exhibition", region.name)
        assertEquals(17, region.zoomLevel)
        assertTrue(region.isDeepMap)
    }

    @Test
    fun aRegionHiddenFromTheMainMapIsNotFound() {
        // runCatching keeps whatever blockingGet throws; error.toString() in the message shows the
        // actual outcome if it was a success or a different exception.
        val error = runCatching { DefaultMapRegionDataSource().getMapRegionForDataObject("venue", 6).blockingGet() }
        assertTrue(error.toString(), error.exceptionOrNull() is IllegalArgumentException)
    }
}
