package com.pritelor.library.feature.discover

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.galnevel.cestech.standin.EventBackendServer
import androidx.fragment.app.Fragment
import com.pritelor.library.feature.discover.view.DiscoverFragment
import com.pritelor.library.feature.discover.view.discovermore.DiscoverMoreFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, /discoverv2_sequence?id=home opens the Discover screen with the
 * sequence the stand-in serves: the welcome text and the quick links container; a checklist
 * container's link, /discoverv2_more, opens Discover More with the checklist's activities.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverScreenTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        RestStart.connectNetwork()
        server = RestStart.server()
        server.library().putDiscoverScreen("home", """
            {"id": "home", "name": "Home", "start_time": null, "containers": [
              {"id": "w1", "type": "welcome", "sort_order": 1, "title": "Welcome to the Conference", "subtitle": "Day one",
               "action": {"title": "Agenda", "link": "/events"}},
              {"id": "q1", "type": "quick_links", "sort_order": 2, "title": "Shortcuts",
               "links": [{"link": "/events", "label": "My agenda", "image": {"url": "https://img.example/agenda.png"}}]}
            ]}""".trimIndent())
        server.attendeeJourney().putChecklist("onboarding", """[
            {"id": "a1", "title": "Visit the booth", "sort_order": 1},
            {"id": "a2", "title": "Rate a session", "sort_order": 2}]""")
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun sequenceLinkOpensTheDiscoverScreenWithItsContainers() {
        assertShown<DiscoverFragment>("/discoverv2_sequence?id=home", listOf("Welcome to the Conference", "Shortcuts", "My agenda"))
    }

    @Test
    fun moreLinkOpensTheWholeChecklist() {
        assertShown<DiscoverMoreFragment>(
            "/discoverv2_more?id=aj1&list_id=onboarding&container_type=attendee_journey&container_title=Your%2520journey",
            listOf("Your journey", "Visit the booth", "Rate a session")
        )
    }

    private inline fun <reified F : Fragment> assertShown(link: String, texts: List<String>) {
        val main = RestStart.launch()
        ReplaceInfoUtil.post(Nav(Uri.parse(link)))
        val root = main.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        var fragment: F? = null
        val shown = RestStart.waitFor {
            // Compose lays out the views it hosts when it draws; Robolectric draws only when asked
            root.draw(canvas)
            fragment = main.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()
            semantics(fragment?.view).containsAll(texts)
        }
        assertTrue("fragment: $fragment, shown: " + semantics(fragment?.view), shown)
    }

    /** The texts the Compose screen under [view] shows. */
    private fun semantics(view: View?): List<String> {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(v: View?) {
            if (v is ViewRootForTest) roots += v
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(view)
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.children.forEach { walk(it) }
        }
        roots.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }
}
