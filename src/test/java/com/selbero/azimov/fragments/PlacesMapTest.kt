/*
 * Runs the app from its launcher activity against a backend server built in setUp. The server
 * holds one event, a side menu item for /map, two map regions and a venue in the second region.
 * The test follows the started activities to DualPanelActivity, opens the drawer and taps the menu
 * item. It then checks the map header for the first region and, after the second region is picked,
 * that the pin loader returns that venue. All waiting goes through two polling helpers that run
 * the main looper and sleep between tries: waitFor for a found value and follow for a started
 * activity.
 */
package com.selbero.azimov.fragments

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.model.Model
import com.selbero.azimov.util.SqlCursorLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The places map, opened from the side menu of the main screen the program starts into; its region picker loads
 * the pins (venues) of the region chosen.
 */
@RunWith(RobolectricTestRunner::class)
class PlacesMapTest {

    /**
     * Built and started in setUp, shut down after each test.
     */
    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Controller>()
        val appFolder = File(Model.getAppFolder(context))
        // Disk stats are registered for the app folder and its schedule and attendee subfolders,
        // so the shadowed StatFs reports space on those paths.
        for (folder in listOf(appFolder, File(appFolder, "schedule"), File(appFolder, "attendee"))) {
            ShadowStatFs.registerStats(folder, 1_000_000, 1_000_000, 1_000_000)
        }
        // The server keeps its data in the server folder under the cache dir.
        server = EventBackendServer(File(context.cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.addMenuSection("demo", 1, "Event", 1)
        server.addMenuItem("demo", 1, 1, "Venue map", "/map", 1)
        for ((serial, name) in listOf(7L to "Exhibition", 8L to "Conference centre")) {
            // The map_region rows come with an explicit CREATE TABLE that lists the columns.
            // sort_order equals the serial, so region 7 sorts ahead of region 8.
            server.addScheduleRow("demo", "map_region",
                "CREATE TABLE map_region (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, tiles_url TEXT, gps_lat REAL,"
                    + " gps_long REAL, zoom_level INTEGER, show_main_map INTEGER, min_zoom INTEGER, max_zoom INTEGER,"
                    + " sort_order INTEGER, ocean_map INTEGER, is_deep_map INTEGER)",
                ContentValues().apply {
                    put("serial", serial); put("name", name); put("show_main_map", 1); put("sort_order", serial)
                    put("subtitle", "Level 1"); put("is_deep_map", 0)
                })
        }
        server.addVenue("demo", 9, "Hall B", "1 Main St")
        // Venue 9 is linked only to region 8, so the pin query after region 8 is picked must
        // return just 9.
        server.linkVenueToMapRegion("demo", 9, 8)
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun theSideMenuOpensTheFirstMapRegion() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(ApplicationProvider.getApplicationContext<Controller>(), Loader::class.java.name)
        // setup() takes the launcher activity through create, start and resume; follow picks up
        // the activities it starts.
        Robolectric.buildActivity(Loader::class.java, launch).setup()
        val main = follow(DualPanelActivity::class.java)
        main.findViewById<DrawerLayout>(R.id.dual_panel_drawer)!!.openDrawer(GravityCompat.START, false)
        val item = waitFor { findText(main.window.decorView, "Venue map") }
        var clickable: View = item
        // The menu item's text view may not be clickable itself, so the walk climbs through
        // parents until it finds a clickable view or reaches the top of the tree.
        while (!clickable.isClickable && clickable.parent is View) clickable = clickable.parent as View
        clickable.performClick()
        // Searches the whole fragment tree, child fragments included, for a Places_F whose view
        // has been made.
        val places = waitFor { fragments(main).firstOrNull { it is Places_F && it.view != null } }
        val title = places.requireView().findViewById<TextView>(R.id.map_header_title)!!
        waitFor { title.text.toString().takeIf { it.isNotEmpty() } }
        // The header joins the region name and the subtitle with an en dash; here that is region 7
        // with Level 1.
        assertEquals("Exhibition \u2013 Level 1", title.text.toString())

        places.requireView().findViewById<View>(R.id.map_header_change)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView!!.performItemClick(null, 1, 1)
        waitFor { title.text.toString().takeIf { it == "Conference centre \u2013 Level 1" } }
        // Loader 1 of the fragment is cast to SqlCursorLoader and run directly on the test thread.
        // Its query is checked without going through the loader's callbacks.
        val pins = (LoaderManager.getInstance(places).getLoader<Cursor>(1) as SqlCursorLoader).loadInBackground()!!
        // Reads column 0 of each row until moveToNext returns false; the rows must be exactly
        // venue 9.
        assertEquals(listOf(9L), generateSequence { pins.takeIf { it.moveToNext() }?.getLong(0) }.toList())
    }

    /**
     * Polls for up to 20 seconds. Each round runs the main looper's queued tasks, tries find and
     * sleeps 20 ms so other threads can work. It throws once the deadline passes.
     */
    private fun <T : Any> waitFor(find: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            find()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("not shown in time")
    }

    /**
     * Flattens the fragment tree depth first, each fragment followed by its children.
     */
    private fun fragments(activity: FragmentActivity): List<Fragment> {
        fun below(fragment: Fragment): List<Fragment> =
            listOf(fragment) + fragment.childFragmentManager.fragments.flatMap { below(it) }
        return activity.supportFragmentManager.fragments.flatMap { below(it) }
    }

    /**
     * Depth-first search for a visible TextView whose text equals the given text. A view that is
     * not VISIBLE hides its whole subtree.
     */
    private fun findText(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** Runs the main looper (and lets the app's threads work) until an activity of [type] starts. */
    private fun <T : android.app.Activity> follow(type: Class<T>): T {
        // Started intents are read from the shadow application. Each one is built and set up as an
        // activity, and the loop returns the first one of the wanted type.
        val app = shadowOf(ApplicationProvider.getApplicationContext<Controller>())
        val deadline = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // no Play Services on this device: continue without them, as StartTest does
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_NEGATIVE)?.let {
                val dialog = ShadowDialog.getLatestDialog()
                // Clicks the negative button only when the dialog is showing and the button's text
                // is the continue-without string, so other dialogs are left alone.
                if (dialog.isShowing && it.text == dialog.context.getString(R.string.google_play_services_continue_without)) it.performClick()
            }
            val next = app.nextStartedActivity
            if (next != null) {
                @Suppress("UNCHECKED_CAST")
                val started = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
                if (type.isInstance(started)) return type.cast(started)!!
            }
            Thread.sleep(20)
        }
        // Fails when 60 seconds pass without a matching activity.
        throw AssertionError("no ${type.simpleName} started")
    }
}
