/*
 * Opens the attendee-journey activity details screen from a deep link after a full app launch. The
 * checklist on the server is read once through DiscoverAppComponent's use case, so the activity is
 * stored before the link is opened. The test then polls until
 * AttendeeJourneyActivityDetailsFragment's Compose content shows a2's title. Robolectric lays out
 * Compose only when the view is drawn, so each poll draws the decor view onto an offscreen bitmap
 * before reading semantics. semantics() collects the texts of every Compose root under the
 * fragment's view.
 */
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
import com.pritelor.core.model.Product
import com.pritelor.library.feature.discover.view.attendeejourney.AttendeeJourneyActivityDetailsFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, the attendee's checklist is read from the stand-in through the Discover
 * component and /activity?id=..&list_id=.. opens the activity's details screen with its title.
 */
@RunWith(RobolectricTestRunner::class)
class AttendeeJourneyActivityScreenTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        // The network is marked connected before the shared server is taken and the app launches.
        RestStart.connectNetwork()
        // The shared server from RestStart is started on port 8765 once the checklist has been
        // added.
        server = RestStart.server()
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
    fun activityLinkOpensTheActivityOfTheChecklist() {
        RestStart.launch()
        val discover = Product.getInstance().getAppComponent(DiscoverAppComponent::class.java)
        // first() waits for the first emission only, which is enough to store the checklist
        // locally.
        runBlocking { discover.getAllAttendeeJourneyActivitiesUseCase(null, "onboarding").first() }

        // The link names activity a2 in list "onboarding", so the screen must show "Rate a
        // session".
        val main = RestStart.open(Nav(Uri.parse("/activity?id=a2&list_id=onboarding&source=test")))
        val root = main.window.decorView
        // Width and height are clamped to at least 1 because createBitmap throws for a zero size,
        // which a not-yet-laid-out root can have.
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        var fragment: AttendeeJourneyActivityDetailsFragment? = null
        val shown = RestStart.waitFor {
            // Compose lays out the views it hosts when it draws; Robolectric draws only when asked
            root.draw(canvas)
            // Stays null until the fragment is attached. semantics(null) returns an empty list, so
            // the poll just continues.
            fragment = main.supportFragmentManager.fragments.filterIsInstance<AttendeeJourneyActivityDetailsFragment>().firstOrNull()
            "Rate a session" in semantics(fragment?.view)
        }
        // The message lists the fragment and every text found, so a timeout shows what was on
        // screen.
        assertTrue("fragment: $fragment, shown: " + semantics(fragment?.view), shown)
    }

    /** The texts the Compose screen under [view] shows. */
    private fun semantics(view: View?): List<String> {
        // A fragment's view can host several Compose roots, nested at any depth.
        val roots = mutableListOf<ViewRootForTest>()
        // Recursive walk over the view tree; it stops at views that are not ViewGroups.
        fun collect(v: View?) {
            if (v is ViewRootForTest) roots += v
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(view)
        val out = mutableListOf<String>()
        // The unmerged tree is walked, so each text node's own text is collected rather than a
        // parent's merged text.
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.children.forEach { walk(it) }
        }
        // Texts are returned root by root, each in depth-first order.
        roots.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }
}
