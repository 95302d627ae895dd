/*
 * Drives the app from its start until the category chip "Mobile" shows on the schedule's filter
 * screen. The screen's activity then goes through a background round trip, and the test counts the
 * filter states that follow one chip tap. The polling helpers idle the app's main loop, so
 * asynchronous work moves on between checks.
 */
package com.pritelor.library.feature.filters

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.library.feature.filters.view.FilterFragment
import com.pritelor.library.feature.schedule.R
import com.pritelor.rest.RestStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * From the program's start, the schedule's filter screen left (the app put away) and come back to:
 * a tap on a category chip then counts the sessions once, not once for each time it was shown.
 */
@RunWith(RobolectricTestRunner::class)
class FilterScreenRestartTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun chipTapCountsOnceAfterTheScreenComesBack() {
        val create = "CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, priority INTEGER," +
            " picture_url TEXT, top_filter_ref INTEGER, parent_ref INTEGER, show_in_filters INTEGER)"
        server.addScheduleRow("demo", "event_category", create, ContentValues().apply {
            put("serial", 10L); put("name", "Mobile"); put("show_in_filters", 1)
        })
        // Ties session 1 to category 10.
        server.addScheduleRow("demo", "event_event_category_links",
            "CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER)",
            ContentValues().apply { put("event", 1L); put("event_category", 10L) })
        server.addMenuItem("demo", 1, 1, "Agenda", "/events", 1)
        server.start(8765)
        RestStart.connectNetwork()
        val main = RestStart.launch()
        val root = main.window.decorView
        // The bitmap is at least 1×1, because Bitmap.createBitmap rejects a zero width or height.
        // The canvas is sized once and drawn into on each poll.
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        assertTrue(waitLong { root.draw(canvas); "Opening" in RestStart.visibleText(root) })
        main.findViewById<View>(R.id.filter_button)!!.performClick()
        val filters = RestStart.next()
        var fragment: FilterFragment? = null
        assertTrue(waitLong {
            fragment = filters.supportFragmentManager.fragments.filterIsInstance<FilterFragment>().firstOrNull()
            "Mobile" in RestStart.visibleText(fragment?.view)
        })

        // the user puts the app away and comes back to the filter screen (the one in front of RestStart's screens)
        @Suppress("UNCHECKED_CAST")
        val shown = RestStart::class.java.getDeclaredField("shown").apply { isAccessible = true }.get(RestStart) as List<ActivityController<*>>
        // RestStart keeps its activity controllers in a private list named shown, which is read
        // here by reflection. The last controller holding the filter activity is paused, stopped,
        // restarted and resumed.
        shown.last { it.get() === filters }.pause().stop().restart().resume()
        settle()
        // The first item of the state stream is dropped, so only the states that follow are
        // counted.
        val states = fragment!!.viewModel.filterViewState.skip(1).test()
        val found = ArrayList<View>().also { fragment!!.view!!.findViewsWithText(it, "Mobile", View.FIND_VIEWS_WITH_TEXT) }
        generateSequence(found.first { it.isShown }) { it.parent as? View }.first { it.isClickable }.performClick()
        settle()
        // Exactly one state after the tap. More would mean the tap was handled once for each time
        // the screen was shown.
        assertEquals(1, states.values().size)
    }

    /** Lets the filter views' debounced updates reach the view model. */
    private fun settle() {
        // Idles for the full 2 s with no early exit.
        val end = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < end) RestStart.idle()
    }

    private fun waitLong(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 90_000
        // Idles for up to 90 s. The condition is checked once more after the loop, so the result
        // is its last state. It may run many times, as the fragment lookup above does.
        while (!condition() && System.currentTimeMillis() < deadline) RestStart.idle()
        return condition()
    }
}
