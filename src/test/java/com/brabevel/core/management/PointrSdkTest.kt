/*
 * Each test resets the Pointr singleton, then creates and starts a fresh instance with a listener
 * that records every state and opens a latch on FAILED_VALIDATION; afterwards the instance is
 * stopped and reset. One test waits on that latch and checks the final state. The others load the
 * demo-site data through site() and call path calculation, POI search and positioning directly,
 * without waiting for the start to finish.
 */
package com.brabevel.core.management

import android.location.Location
import androidx.test.core.app.ApplicationProvider
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.standin.CoreShadows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The indoor SDK over the native-core stand-in (CoreShadows, venue file brabevel_venue.json).
 * The stand-in knows no licence key, so the start ends in FAILED_VALIDATION; the other tests use
 * the managers behind that check.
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
class PointrSdkTest {

    private lateinit var pointr: Pointr
    /**
     * Written by the listener and read by the test, both times under a lock on the list itself.
     */
    private val states = mutableListOf<Pointr.State>()
    private val failed = CountDownLatch(1)

    @Before
    fun start() {
        Pointr.resetPointrInstance()
        pointr = Pointr.with(ApplicationProvider.getApplicationContext(),
            PTRParams("demo-client", "unknown-licence-key", "https://venue.example/"))!!
        pointr.addListener(object : PointrListener {
            override fun onStateUpdated(state: Pointr.State) {
                synchronized(states) { states.add(state) }
                if (state == Pointr.State.FAILED_VALIDATION) failed.countDown()
            }
        })
        // The listener is added before start(), so no state update the start produces is missed.
        pointr.start()
    }

    @After
    fun stop() {
        pointr.stop()
        Pointr.resetPointrInstance()
    }

    /**
     * Looks up the site and, through also, loads its data before returning it. A missing manager
     * or site fails with a null-pointer error.
     */
    private fun site() = pointr.siteManager!!.getSite("demo-site")!!.also { pointr.dataManager!!.loadDataForSite(it) }

    @Test
    fun startReportsTheLicenceAsInvalid() {
        // Waits up to five seconds. The list check below also requires FAILED_VALIDATION to have
        // been reported as an update, not only to be the current state.
        assertTrue(failed.await(5, TimeUnit.SECONDS))
        assertEquals(Pointr.State.FAILED_VALIDATION, pointr.state)
        synchronized(states) { assertTrue(Pointr.State.FAILED_VALIDATION in states) }
    }

    @Test
    fun pathBetweenTwoPoisRunsOverTheVenueGraph() {
        val site = site()
        val pois = pointr.poiManager!!
        val entrance = pois.getPoiByExternalIdentifier(site, "entrance-main")!!
        val restaurant = pois.getPoiByExternalIdentifier(site, "restaurant")!!
        // Only the route's shape is checked: some node must be a portal, and the walking distance
        // must exceed 100.
        val path = pointr.pathManager!!.calculatePath(entrance, listOf(restaurant))!!
        // ground floor to the lift, up, then along the first floor
        assertTrue(path.nodes.any { it.isPortal })
        assertTrue(path.walkingDistance > 100.0)
        // The search term does not appear in the title of the result, yet the search must yield
        // exactly one POI, titled Coffee Bar.
        assertEquals(listOf("Coffee Bar"), pois.searchPois(site, "espresso").poiList.map { it.title })
    }

    @Test
    fun gpsFixUpdatesThePositionManager() {
        site()
        val seen = CountDownLatch(1)
        // The latch opens on the first calculated location, so the test waits for one position
        // update instead of polling.
        pointr.positionManager!!.addListener(object : PositionManager.Listener {
            override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation) = seen.countDown()
        })
        // The fix has accuracy 4 and time 1, but only its latitude is compared below, within 1e-6.
        val fix = Location("gps").apply { latitude = 51.5006; longitude = -0.1200; accuracy = 4f; time = 1L }
        pointr.getPointrDebug()!!.locationDataSupplierImpl.onGpsLocationReceived(fix)
        assertTrue(seen.await(5, TimeUnit.SECONDS))
        val current = pointr.positionManager!!.currentCalculatedLocation
        assertNotNull(current)
        assertEquals(51.5006, current!!.lat, 1e-6)
    }
}
