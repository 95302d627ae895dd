package com.pritelor.library.feature.discover

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.library.feature.discover.view.DiscoverFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, a Discover sequence with a featured-sessions container draws the
 * featured (ranked) session's row, the schedule's row layout inside the Compose screen. A class of its
 * own: a second program start in one JVM leaves the container loading (its spinner never stops).
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverSessionsTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        RestStart.connectNetwork()
        server = RestStart.server()
        server.library().putDiscoverScreen("featured", """
            {"id": "featured", "name": "Featured", "start_time": null, "containers": [
              {"id": "f1", "type": "featured_sessions", "sort_order": 1, "title": "Featured sessions"}
            ]}""".trimIndent())
        server.library().setSessionRank("demo", 1, 1)
        server.addAttendee("demo", "ada", "secret", "Ada")
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun featuredSessionsContainerDrawsTheSessionRows() {
        RestStart.launch()
        var signedIn = false
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        assertTrue(RestStart.waitFor { signedIn })
        val main = RestStart.open(Nav(Uri.parse("/discoverv2_sequence?id=featured")))
        var shown = ""
        val found = RestStart.waitFor {
            val root = main.window.decorView
            root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
            val fragment = main.supportFragmentManager.fragments.filterIsInstance<DiscoverFragment>().firstOrNull()
            shown = RestStart.visibleText(fragment?.view)
            "Opening" in shown
        }
        assertTrue("shown: $shown", found)
    }
}
