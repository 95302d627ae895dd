package com.pritelor.pointr

import android.view.View
import android.widget.ProgressBar
import com.brabevel.core.management.Pointr
import com.brabevel.standin.CoreShadows
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A session held in a venue of an indoor (deep) map region: its detail page's "map" section is made by the pointr
 * creator registered on MapComponent's registry, and waits behind the SDK's licence check (empty view loading).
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
class PointrDetailMapSectionTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        RestStart.connectNetwork()
        server = RestStart.server().apply {
            addVenue("demo", 5, "Hall A", "1 Main St")
            addMapRegion("demo", 7, "Exhibition centre", 51.5, -0.12, 17, true, true)
            linkVenueToMapRegion("demo", 5, 7)
            // Session 1 is the "Opening" session that RestStart.server() already seeds; this
            // places it at venue 5.
            setSessionVenue("demo", 1, 5)
            addDetailsDisplay("demo", "e", "header", null)
            // Without a "map" display entry the detail page would have no map section, and
            // fab_navigate would never appear.
            addDetailsDisplay("demo", "e", "map", null)
        }
        // Started only after all the seeding, so the app's first sync sees the venue, region and
        // displays.
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
        Pointr.resetPointrInstance()
    }

    @Test
    fun sessionDetailsShowTheMapSection() {
        RestStart.launch()
        // The "/event" path with serial "1" opens session 1's detail page.
        val main = RestStart.open(Nav("/event").apply { setSerial("1") })
        val shown = RestStart.waitFor {
            // fab_navigate being present shows the map section has been inflated. The SDK state is
            // checked in the same pass so both hold at once.
            main.window.decorView.findViewById<View>(R.id.fab_navigate) != null &&
                Pointr.getPointr()?.state == Pointr.State.FAILED_VALIDATION
        }
        assertTrue("state: ${Pointr.getPointr()?.state}", shown)
        // The !! is safe after the assertion above, because waitFor returned true only when the
        // button was found. ev_map is then searched within that section only.
        val section = main.window.decorView.findViewById<View>(R.id.fab_navigate)!!.parent as View
        val empty = section.findViewById<View>(R.id.ev_map)!!
        assertTrue(empty.visibility == View.VISIBLE)
        // The safe call turns a missing progress bar into a failed assertion instead of an
        // exception.
        assertTrue(empty.findViewById<ProgressBar>(R.id.pb_emptyView)?.visibility == View.VISIBLE)
    }
}
