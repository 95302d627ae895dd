package com.pritelor.pointr

import android.net.Uri
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.internal.PositionManagerImpl
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.standin.CoreShadows
import com.pritelor.core.model.Product
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From the program's start with footfall tracking on and uploads a second apart: the user's location is followed
 * as the map does while the user walks for a few seconds, and every position fix reaches the server once, however
 * many uploads there are.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.brabevel"], shadows = [
    CoreShadows.ShadowPointr::class, CoreShadows.ShadowPlog::class, CoreShadows.ShadowKeyValueStore::class,
    CoreShadows.ShadowConfigurationManager::class, CoreShadows.ShadowConfigurationWrapper::class,
    CoreShadows.ShadowConfigurationSection::class, CoreShadows.ShadowSiteManager::class, CoreShadows.ShadowSite::class,
    CoreShadows.ShadowBuilding::class, CoreShadows.ShadowLevel::class, CoreShadows.ShadowDataManager::class,
    CoreShadows.ShadowPoiManager::class, CoreShadows.ShadowPoiContainer::class, CoreShadows.ShadowFeature::class,
    CoreShadows.ShadowPoi::class, CoreShadows.ShadowLocationAware::class, CoreShadows.ShadowLocation::class,
    CoreShadows.ShadowLocationCompanion::class, CoreShadows.ShadowCalculatedLocation::class,
    CoreShadows.ShadowCalculatedLocationCompanion::class, CoreShadows.ShadowGeoPoint::class,
    CoreShadows.ShadowGeoPointCompanion::class, CoreShadows.ShadowPathManager::class, CoreShadows.ShadowPath::class,
    CoreShadows.ShadowPathNode::class, CoreShadows.ShadowLocationDataSupplier::class])
class FootfallSentOnceTest {

    /**
     * The settings are in place before start; the track URL points at port 8765, where this server
     * listens, so uploads reach it.
     */
    private val server = RestStart.server().apply {
        setSetting("demo", "CONFIG_indoor_footfall_tracking_enabled", "1")
        setSetting("demo", "CONFIG_indoor_footfall_track_url", "http://localhost:8765/footfall/")
        setSetting("demo", "CONFIG_indoor_footfall_track_sync_delay", "1")
    }

    @After
    fun tearDown() {
        server.shutdown()
        Pointr.resetPointrInstance()
    }

    @Test
    fun eachFixIsUploadedOnce() {
        // A Pointr left behind by an earlier test in the same process would otherwise be reused.
        Pointr.resetPointrInstance()
        RestStart.connectNetwork()
        server.start(8765)
        RestStart.launch()
        RestStart.open(Nav(Uri.parse("/pointer_map")))
        assertTrue(RestStart.waitFor { PointrSource.pointr?.state == Pointr.State.FAILED_VALIDATION })
        val scope = CoroutineScope(Dispatchers.IO)
        // Collected values are dropped. The flow is kept open only while fixes are fed, and it is
        // cancelled after the walk.
        scope.launch {
            Product.getInstance().getAppComponent(PointrAppComponent::class.java).getUserLocationUseCase.getLocation().collect { }
        }
        // The cast exposes handleCalculatedLocation, so fixes can be injected without a real
        // location source.
        val positions = PointrSource.pointr!!.positionManager as PositionManagerImpl
        // the user walks for four seconds, a fix every few hundredths of a second: several uploads, a second apart
        val walk = System.currentTimeMillis()
        var step = 0
        // Each poll of the predicate feeds one fix and moves latitude 0.0001 further; for example,
        // the third fix is at 51.5002. The predicate turns true once 4000 ms have passed.
        RestStart.waitFor {
            positions.handleCalculatedLocation(CalculatedLocation(lat = 51.5 + step++ * 0.0001, lon = -0.12, accuracy = 3.0))
            System.currentTimeMillis() - walk > 4_000
        }
        scope.cancel()
        // the last upload's answer
        RestStart.waitFor { System.currentTimeMillis() - walk > 5_000 }
        val uuids = server.footfall().map { it.getString("uuid") }
        // Over four seconds at one upload per second, more than five records show that fixes
        // spread across several uploads.
        assertTrue("nothing uploaded", uuids.size > 5)
        // Equal sizes mean no uuid appears twice; on failure, the message maps each repeated uuid
        // to its count.
        assertEquals("fixes uploaded more than once: " + uuids.groupingBy { it }.eachCount().filterValues { it > 1 },
            uuids.toSet().size, uuids.size)
    }
}
