package com.pritelor.pointr

import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import com.brabevel.core.management.Pointr
import com.brabevel.standin.CoreShadows
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.pointr.presentation.DetailPointrMapFragment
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
 * From the program's start, /pointer_map_full opens the full-screen detail map (with its minimise button), which
 * stops behind the SDK's licence check like /pointer_map. Its own class (a JVM of its own under surefire):
 * PointrSource keeps the first Pointr instance it read for the life of the process, so after another test's
 * Pointr.resetPointrInstance() it would still start the old instance while Pointr.getPointr() is a new one, OFF.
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
class PointerMapFullScreenTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        RestStart.connectNetwork()
        server = RestStart.server()
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
        Pointr.resetPointrInstance()
    }

    @Test
    fun fullScreenMapStopsBehindTheLicenceCheck() {
        RestStart.launch()
        val main = RestStart.open(Nav(Uri.parse("/pointer_map_full")))
        var fragment: DetailPointrMapFragment? = null
        val shown = RestStart.waitFor {
            fragment = main.supportFragmentManager.fragments.filterIsInstance<DetailPointrMapFragment>().firstOrNull()
            Pointr.getPointr()?.state == Pointr.State.FAILED_VALIDATION &&
                fragment?.emptyView?.visibility == View.VISIBLE
        }
        assertTrue("fragment: $fragment, state: ${Pointr.getPointr()?.state}", shown)
        val view = fragment!!.requireView()
        assertTrue(fragment!!.emptyView.findViewById<ProgressBar>(R.id.pb_emptyView)?.visibility == View.VISIBLE)
        assertTrue(view.findViewById<View>(R.id.iv_minimize)?.visibility == View.VISIBLE)
    }
}
