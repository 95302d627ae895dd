package com.pritelor.library.feature.schedule

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.selbero.azimov.R
import com.galnevel.cestech.standin.EventBackendServer
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.Loader
import com.selbero.azimov.model.Model
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/**
 * From the launcher, the main screen opens the side menu's first entry, `/events`: the schedule
 * screen lists the event's sessions from the schedule database the stand-in serves.
 */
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
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun eventsScreenShowsTheSessions() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(ApplicationProvider.getApplicationContext<Controller>(), Loader::class.java.name)
        Robolectric.buildActivity(Loader::class.java, launch).setup()
        val main = follow(DualPanelActivity::class.java)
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
    }

    private fun <T : android.app.Activity> follow(type: Class<T>): T {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Controller>())
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            val button = dialog?.getButton(AlertDialog.BUTTON_NEGATIVE)
            if (dialog != null && dialog.isShowing &&
                button?.text == dialog.context.getString(R.string.google_play_services_continue_without)) button.performClick()
            val next = app.nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val started = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
                if (type.isInstance(started)) return type.cast(started)!!
            }
            Thread.sleep(20)
        }
        throw AssertionError("no ${type.simpleName} started")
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
