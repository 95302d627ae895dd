package com.pritelor.library.feature.discover

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.galnevel.cestech.standin.EventBackendServer
import androidx.fragment.app.Fragment
import com.pritelor.library.feature.discover.view.DiscoverFragment
import com.pritelor.library.feature.discover.view.discovermore.DiscoverMoreFragment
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
 * From the program's start, /discoverv2_sequence?id=home opens the Discover screen with the
 * sequence the stand-in serves: the welcome text and the quick links container; a checklist
 * container's link, /discoverv2_more, opens Discover More with the checklist's activities; a
 * checklist container shows its activities' cards, and a completed activity leaves it.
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
        server.library().putDiscoverScreen("journey", """
            {"id": "journey", "name": "Journey", "start_time": null, "containers": [
              {"id": "aj1", "type": "attendee_journey", "sort_order": 1, "title": "Your journey", "list_id": "onboarding"}
            ]}""".trimIndent())
        server.attendeeJourney().putChecklist("onboarding", """[
            {"id": "a1", "title": "Visit the booth", "sort_order": 1},
            {"id": "a2", "title": "Rate a session", "sort_order": 2}]""")
        // the checklist container is shown to a signed-in attendee only
        server.addAttendee("demo", "ada", "secret", "Ada")
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /** One program start (a JVM of its own): a second start in one JVM keeps the first one's singletons. */
    @Test
    fun discoverScreensShowTheirContainersAndCompletingAnActivityTakesItOff() {
        RestStart.launch()
        assertShown<DiscoverFragment>("/discoverv2_sequence?id=home", listOf("Welcome to the Conference", "Shortcuts", "My agenda"))
        assertShown<DiscoverMoreFragment>(
            "/discoverv2_more?id=aj1&list_id=onboarding&container_type=attendee_journey&container_title=Your%2520journey",
            listOf("Your journey", "Visit the booth", "Rate a session")
        )

        var signedIn = false
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        assertTrue(RestStart.waitFor { signedIn })
        val view = assertShown<DiscoverFragment>(
            "/discoverv2_sequence?id=journey",
            listOf("Your journey", "Visit the booth", "Rate a session", "Complete", "Skip")
        )
        // The first card's Complete button: the container lists only activities still to be done
        val button = nodes(view).first { node -> node.children.any { it.texts() == listOf("Complete") } }
        button.config[SemanticsActions.OnClick].action!!.invoke()
        val taken = RestStart.waitFor {
            draw(view)
            semantics(view).let { "Visit the booth" !in it && "Rate a session" in it }
        }
        assertTrue("shown: " + semantics(view), taken)
    }

    private inline fun <reified F : Fragment> assertShown(link: String, texts: List<String>): View? {
        val main = RestStart.open(Nav(Uri.parse(link)))
        var fragment: F? = null
        val shown = RestStart.waitFor {
            draw(main.window.decorView)
            fragment = main.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()
            semantics(fragment?.view).containsAll(texts)
        }
        assertTrue("$link: fragment: $fragment, shown: " + semantics(fragment?.view), shown)
        return fragment?.view
    }

    /** Compose lays out the views it hosts when it draws; Robolectric draws only when asked. */
    private fun draw(view: View?) {
        val root = view?.rootView ?: return
        root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
    }

    /** The texts the Compose screen under [view] shows. */
    private fun semantics(view: View?): List<String> = nodes(view).flatMap { it.texts() }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** The semantics nodes of the Compose screen under [view]. */
    private fun nodes(view: View?): List<SemanticsNode> {
        val roots = mutableListOf<ViewRootForTest>()
        fun collect(v: View?) {
            if (v is ViewRootForTest) roots += v
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(view)
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach { walk(it) }
        }
        roots.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }
}
