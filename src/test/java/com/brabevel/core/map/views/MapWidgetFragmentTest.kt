/*
 * Setup starts a Pointr instance. The test then hosts the map widget fragment in a bare
 * FragmentActivity and polls the main looper until the map object exists or twenty seconds pass.
 * It then checks that the widget's binding sits in the container and that the map view is attached
 * with a camera target. Finally it checks that tapping the info button runs a handler that logs
 * under the Pointr tag.
 */
package com.brabevel.core.map.views

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRParams
import com.brabevel.core.map.viewmodels.PTRMapWidgetConfiguration
import com.brabevel.standin.CoreShadows
import com.brabevel.standin.MapLibreShadows
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The map widget opens with its views and its map over the MapLibre stand-in (MapLibreShadows); its info button
 * answers a tap. The test begins
 * behind the licence check (the core stand-in refuses every key), as PointrSdkTest does.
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
class MapWidgetFragmentTest {

    private lateinit var pointr: Pointr

    @Before
    fun start() {
        Pointr.resetPointrInstance()
        pointr = Pointr.with(ApplicationProvider.getApplicationContext(),
            PTRParams("demo-client", "unknown-licence-key", "https://venue.example/"))!!
        pointr.start()
    }

    @After
    fun stop() {
        pointr.stop()
        // Resetting after stop keeps the next test from reusing this instance.
        Pointr.resetPointrInstance()
    }

    @Test
    fun widgetOpensWithItsViewsAndMap() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup(), so the activity and the widget's views are created
        // under a Material Components theme.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        // A generated id lets the fragment be shown into this container by id.
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        val configuration = PTRMapWidgetConfiguration().apply { isInfoButtonEnabled = true }
        // show() takes the fragment manager and the container id and returns the widget, whose map
        // fragment and binding are inspected below.
        val widget = PTRMapWidgetFragment.newInstance(configuration).show(activity.supportFragmentManager, container.id)
        val deadline = System.currentTimeMillis() + 20_000
        // Each round runs 20 ms of main-looper tasks and sleeps 20 ms of real time, so work on
        // other threads can progress as well. It repeats until the map exists or the deadline
        // passes.
        while (widget.mapFragment?.mapBoxMap?.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        val binding = widget.mapWidgetBinding
        assertNotNull(binding)
        // An identity check: the widget's root view must be a direct child of the container
        // created above.
        assertTrue(binding!!.root.parent === container)
        assertNotNull(binding.root.findViewById<View>(R.id.mapFragmentHolder))
        val map = widget.mapFragment?.mapBoxMap?.get()
        // A null map here means the loop above reached its twenty-second deadline.
        assertNotNull("the map widget's map did not come up", map)
        assertTrue(widget.mapFragment!!.mapView!!.parent != null)
        assertNotNull(map!!.cameraPosition.target)
        // the info button is shown and handled: with no info page set up, its tap says so
        assertTrue("the info button has no click handler", binding.infoButton.performClick())
        // Runs the tasks queued on the main looper, so work started by the click finishes before
        // the logs are read.
        shadowOf(Looper.getMainLooper()).idle()
        // ShadowLog keeps the log lines written during the test. Any entry under the Pointr tag
        // that contains the message passes.
        assertTrue(ShadowLog.getLogsForTag("Pointr").any { "Info page URL is not provided" in it.msg })
    }
}
