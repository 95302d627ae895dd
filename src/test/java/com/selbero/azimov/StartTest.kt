package com.selbero.azimov

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.selbero.azimov.model.Model
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import java.io.File

/**
 * The start as Android runs it: Controller, then Loader from the launcher intent, against the event-server stand-in
 * on this machine (the port the app's API_url_prefix_secure names). Leaves the main screen's text and a PNG of it in
 * target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Controller>()
        // an ordinary phone has free space
        val appFolder = File(Model.getAppFolder(context))
        for (folder in listOf(appFolder, File(appFolder, "schedule"), File(appFolder, "attendee"))) {
            ShadowStatFs.registerStats(folder, 1_000_000, 1_000_000, 1_000_000)
        }
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.addMenuSection("demo", 1, "Event", 1)
        server.addMenuItem("demo", 1, 1, "Agenda", "/events", 1)
        server.addSession("demo", 1, "Opening", "2026-12-14T09:00:00Z", "2026-12-14T10:00:00Z", false)
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun launcherReachesTheMainScreenWithTheEventsMenu() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(ApplicationProvider.getApplicationContext<Controller>(), Loader::class.java.name)
        Robolectric.buildActivity(Loader::class.java, launch).setup()
        val main = follow(DualPanelActivity::class.java)
        // the side menu, as the toolbar's menu button opens it
        main.findViewById<DrawerLayout>(R.id.dual_panel_drawer)!!.openDrawer(GravityCompat.START, false)
        var text = visibleText(main.window.decorView)
        val deadline = System.currentTimeMillis() + 20_000
        while (!text.contains("Agenda") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            text = visibleText(main.window.decorView)
        }
        assertTrue(text, text.contains("Event") && text.contains("Agenda"))
        val out = File("target/start").apply { mkdirs() }
        File(out, "main-screen.txt").writeText(text)
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        File(out, "main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Runs the main looper (and lets the app's background threads work) until an activity of [type] starts. */
    private fun <T : android.app.Activity> follow(type: Class<T>): T {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Controller>())
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            continueWithoutPlayServices()
            val next = app.nextStartedActivity
            if (next != null) {
                val started = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
                if (type.isInstance(started)) return type.cast(started)!!
            }
            Thread.sleep(20)
        }
        throw AssertionError("no ${type.simpleName} started")
    }

    /**
     * Robolectric's device has no Google-signed Play Services package, so the Loader asks for an upgrade; the test
     * answers "continue without", as a user of a phone without Play Services would.
     */
    private fun continueWithoutPlayServices() {
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return
        val button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) ?: return
        val label = dialog.context.getString(R.string.google_play_services_continue_without)
        if (dialog.isShowing && button.text == label) button.performClick()
    }

    private fun visibleText(view: View): String = when {
        view.visibility != View.VISIBLE -> ""
        view is TextView -> view.text.toString() + "\n"
        view is ViewGroup -> (0 until view.childCount).joinToString("") { visibleText(view.getChildAt(it)) }
        else -> ""
    }
}
