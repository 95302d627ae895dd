/*
 * Shows the map widget in a plain container and counts live threads named TouchHandlerThread at
 * three points. It takes the widget's pin control view out of its parent and puts it back at the
 * same index. The expected counts are one before, none after the removal and one after re-adding.
 * The counting helper joins each such thread for up to two seconds first, so a thread that is
 * finishing has time to end before it is counted. The SDK singleton is started before the test and
 * stopped and cleared after it.
 */
package com.brabevel.core.map.views

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.PTRParams
import com.brabevel.standin.CoreShadows
import com.brabevel.standin.MapLibreShadows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The map widget's joystick quits its touch thread when its panel leaves the window and runs a new one when the
 * panel comes back. Behind the licence check, as MapWidgetFragmentTest.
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
class PinJoystickThreadTest {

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
        Pointr.resetPointrInstance()
    }

    // Thread names are matched exactly. Each matching thread is joined for up to 2 s, then the
    // survivors are counted. With one thread that keeps running, the helper waits 2 s and returns
    // 1; with one that ends during the join, it returns 0.
    private fun touchThreads(): Int {
        Thread.getAllStackTraces().keys.filter { it.name == "TouchHandlerThread" }.forEach { it.join(2_000) }
        return Thread.getAllStackTraces().keys.count { it.name == "TouchHandlerThread" && it.isAlive }
    }

    @Test
    fun joystickThreadEndsWithItsPanelAndComesBackWithIt() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme goes on the unstarted activity so it is in place when views inflate during
        // setup.
        controller.get().setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
        val activity = controller.setup().get()
        // A generated id gives the container an id that is unique in the hierarchy, for show to
        // place the widget into.
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        val widget = PTRMapWidgetFragment.newInstance().show(activity.supportFragmentManager, container.id)
        // Idling 200 ms of virtual time lets the fragment transaction and view attachment run
        // before the binding is read. !! fails the test if the binding is still null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val panel = widget.mapWidgetBinding!!.pinControlView
        // The parent and index are kept so the panel can be put back at the same place.
        val parent = panel.parent as ViewGroup
        val index = parent.indexOfChild(panel)
        // Baseline: exactly one touch thread runs while the panel is attached.
        assertEquals(1, touchThreads())
        // Removing the view from an attached parent dispatches the detach right away. Only the
        // thread's end may lag, and the join in touchThreads waits for it.
        parent.removeView(panel)
        assertEquals("the joystick's thread outlives its panel", 0, touchThreads())
        // Re-adding to the attached parent dispatches the attach right away. A new thread must
        // start for the count to be 1 again.
        parent.addView(panel, index)
        assertEquals("the joystick has no thread once its panel is back", 1, touchThreads())
    }
}
