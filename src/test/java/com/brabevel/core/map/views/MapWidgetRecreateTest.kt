/*
 * Starts the SDK singleton before the test, then stops and clears it afterwards. The test shows
 * the map widget in a themed host activity and polls until the widget's child map fragment yields
 * a map. It then recreates the activity, waits again, and checks that the restored widget's view
 * and map view are attached to the window. The main looper is idled inside the wait loop, so
 * posted fragment transactions and map work run only there. That is why each wait comes after show
 * and after recreate.
 */
package com.brabevel.core.map.views

import android.Manifest
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRParams
import com.brabevel.standin.CoreShadows
import com.brabevel.standin.MapLibreShadows
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A user who allowed location only while the app is in use (plus Bluetooth) opens the map widget and
 * turns the phone: after the activity is recreated the widget is still on screen with its map view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.brabevel", "org.maplibre.android"], shadows = [
    CoreShadows.ShadowPointr::class, CoreShadows.ShadowPlog::class, CoreShadows.ShadowKeyValueStore::class,
    CoreShadows.ShadowConfigurationManager::class, CoreShadows.ShadowConfigurationWrapper::class,
    CoreShadows.ShadowConfigurationSection::class, CoreShadows.ShadowSiteManager::class, CoreShadows.ShadowSite::class,
    CoreShadows.ShadowBuilding::class, CoreShadows.ShadowLevel::class, CoreShadows.ShadowDataManager::class,
    CoreShadows.ShadowPoiManager::class, CoreShadows.ShadowPoiContainer::class, CoreShadows.ShadowFeature::class,
    CoreShadows.ShadowPoi::class, CoreShadows.ShadowLocationAware::class, CoreShadows.ShadowLocation::class,
    CoreShadows.ShadowLocationCompanion::class, CoreShadows.ShadowCalculatedLocation::class,
    CoreShadows.ShadowCalculatedLocationCompanion::class, CoreShadows.ShadowGeoPoint::class,
    CoreShadows.ShadowGeoPointCompanion::class, CoreShadows.ShadowPathManager::class, CoreShadows.ShadowPath::class,
    CoreShadows.ShadowPathNode::class, CoreShadows.ShadowLocationDataSupplier::class,
    MapLibreShadows.ShadowMapRenderer::class, MapLibreShadows.ShadowNativeMapView::class,
    MapLibreShadows.ShadowLayer::class, MapLibreShadows.ShadowSymbolLayer::class, MapLibreShadows.ShadowLineLayer::class,
    MapLibreShadows.ShadowFillLayer::class, MapLibreShadows.ShadowFillExtrusionLayer::class,
    MapLibreShadows.ShadowCircleLayer::class, MapLibreShadows.ShadowRasterLayer::class,
    MapLibreShadows.ShadowBackgroundLayer::class, MapLibreShadows.ShadowHeatmapLayer::class,
    MapLibreShadows.ShadowHillshadeLayer::class, MapLibreShadows.ShadowLocationIndicatorLayer::class,
    MapLibreShadows.ShadowSource::class, MapLibreShadows.ShadowGeoJsonSource::class])
class MapWidgetRecreateTest {

    // The theme is set before super.onCreate. Because recreate builds a fresh Host through this
    // same method, the recreated activity gets the same theme. A theme set from outside on the
    // first instance would not carry over to the new one.
    class Host : FragmentActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    private lateinit var pointr: Pointr

    @Before
    fun start() {
        // Clears any existing instance so Pointr.with builds a new one. with returns a nullable
        // value, and !! turns a null into a NullPointerException that fails the setup.
        Pointr.resetPointrInstance()
        pointr = Pointr.with(ApplicationProvider.getApplicationContext(),
            PTRParams("demo-client", "unknown-licence-key", "https://venue.example/"))!!
        pointr.start()
    }

    @After
    fun stop() {
        // Stops the instance, then clears the singleton so the next setup starts from none.
        pointr.stop()
        Pointr.resetPointrInstance()
    }

    /** Waits until the shown widget's map has come up and returns the widget's map view. */
    private fun awaitMap(activity: FragmentActivity): View? {
        // Polls for at most 20 seconds of wall-clock time. Each round takes at least 20 ms of real
        // time, so there are about 1000 rounds at most.
        val deadline = System.currentTimeMillis() + 20_000
        var map: PTRMapFragment? = null
        // Ends once the map fragment's mapBoxMap reference yields a value. On timeout the loop
        // just exits and the last fragment found, or null, is used, so callers see a missing or
        // detached view rather than an exception.
        while (map?.mapBoxMap?.get() == null && System.currentTimeMillis() < deadline) {
            // Runs main-looper tasks due within the next 20 ms of Robolectric's clock, which is
            // what advances fragment transactions. The real sleep gives other threads time to post
            // back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            // The widget and its map fragment are looked up again each round rather than kept.
            // They may not exist yet, and after recreate the fragment manager restores new
            // instances under the same tag and id.
            val widget = activity.supportFragmentManager.findFragmentByTag("NewMapWidgetFragment_tag")
            map = widget?.childFragmentManager?.findFragmentById(R.id.mapFragmentHolder) as? PTRMapFragment
        }
        // Null if no map fragment was found before the deadline.
        return map?.mapView
    }

    @Test
    fun widgetAndMapStayAfterRecreationWithWhileInUseLocation() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // setup() drives the activity through create, start, post-create, resume and visible.
        val controller = Robolectric.buildActivity(Host::class.java).setup()
        // The widget is given android.R.id.content, the id of the framework's content frame of
        // this activity.
        PTRMapWidgetFragment.newInstance().show(controller.get().supportFragmentManager, android.R.id.content)
        // Checks that the map is up before rotation; without it, the later checks would say
        // nothing about recreation.
        assertTrue("the map did not come up", awaitMap(controller.get())?.isAttachedToWindow == true)
        // recreate destroys this Host and builds a new one from the saved state, so
        // controller.get() returns the new activity from here on.
        controller.recreate()
        val mapView = awaitMap(controller.get())
        // The widget is found by tag in the new activity's manager. A null or detached widget view
        // fails the first assertion, and a null map view from the wait fails the second.
        val widget = controller.get().supportFragmentManager.findFragmentByTag("NewMapWidgetFragment_tag")
        assertTrue("the map widget is gone after the activity was recreated", widget?.view?.isAttachedToWindow == true)
        assertTrue("the map view is gone after the activity was recreated", mapView?.isAttachedToWindow == true)
    }
}
