package com.pritelor.library.feature.schedule

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.rest.RestStart
import com.selbero.azimov.Controller
import com.selbero.azimov.model.Model
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/**
 * From the launcher, the main screen opens the side menu's first entry, `/events`: the schedule
 * screen lists the event's sessions from the schedule database the stand-in serves; a session's row
 * opens its details over the schedule, and Back shows the schedule again, with a session the stand-in
 * added meanwhile (its change list, taken when the main screen comes back to the front).
 */
// a screen tall enough for the day's rows: the list lays out only the rows it shows
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class ScheduleScreenTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Controller>()
        val appFolder = File(Model.getAppFolder(context))
        for (folder in listOf(appFolder, File(appFolder, "schedule"), File(appFolder, "attendee"))) {
            ShadowStatFs.registerStats(folder, 1_000_000, 1_000_000, 1_000_000)
        }
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent("demo", "Conference", "2030-06-01T09:00:00Z", "2030-06-03T18:00:00Z", "UTC", false)
        server.addMenuSection("demo", 1, "Event", 1)
        server.addMenuItem("demo", 1, 1, "Agenda", "/events", 1)
        server.addSession("demo", 1, "Opening Keynote", "2030-06-01T09:00:00Z", "2030-06-01T10:00:00Z", false)
        server.addDetailsDisplay("demo", "e", "header", "{}")
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun eventsScreenShowsTheSessions() {
        val main = RestStart.launch()
        val root = main.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        var text = visibleText(root)
        // the schedule database is downloaded and opened first: slow on a loaded two-core machine
        val deadline = System.currentTimeMillis() + 90_000
        while (!text.contains("Opening Keynote") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Compose lays out the views it hosts when it draws; Robolectric draws only when asked
            root.draw(canvas)
            Thread.sleep(20)
            text = visibleText(root)
        }
        assertTrue(text + viewTree(root), text.contains("Opening Keynote"))

        // a session's row opens its details over the schedule; Back shows the schedule again
        val rows = ArrayList<View>().also { root.findViewsWithText(it, "Opening Keynote", View.FIND_VIEWS_WITH_TEXT) }
        generateSequence(rows.first()) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val details = RestStart.next()
        assertTrue(RestStart.waitFor { details.window.decorView.draw(canvas); "Opening Keynote" in visibleText(details.window.decorView) })
        server.addSession("demo", 2, "Closing Panel", "2030-06-01T11:00:00Z", "2030-06-01T12:00:00Z", true)
        details.onBackPressedDispatcher.onBackPressed()
        assertTrue(RestStart.front() == main && "Opening Keynote" in visibleText(root))
        assertTrue(visibleText(root), RestStart.waitFor { root.draw(canvas); "Closing Panel" in visibleText(root) })
    }

    /** The view classes, their visibility and size, for the failure message. */
    private fun viewTree(view: View, depth: Int = 0): String =
        "\n" + " ".repeat(depth) + view.javaClass.simpleName + " " + view.visibility + " " + view.width + "x" + view.height +
            if (view is ViewGroup) (0 until view.childCount).joinToString("") { viewTree(view.getChildAt(it), depth + 1) } else ""

    private fun visibleText(view: View): String = when {
        view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString() + "\n"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { visibleText(view.getChildAt(it)) }
        else -> ""
    }
}
