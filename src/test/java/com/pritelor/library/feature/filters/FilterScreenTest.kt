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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, the schedule's filter button opens its filter screen (`/filters?filter_id=SessionFilters`),
 * which lists the session categories of the schedule database as chips, with its close button and Reset in its
 * action bar.
 */
@RunWith(RobolectricTestRunner::class)
class FilterScreenTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun filterScreenListsTheSessionCategories() {
        val create = "CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, priority INTEGER," +
            " picture_url TEXT, top_filter_ref INTEGER, parent_ref INTEGER, show_in_filters INTEGER)"
        for ((serial, name) in listOf(10L to "Tracks", 11L to "Mobile")) {
            server.addScheduleRow("demo", "event_category", create, ContentValues().apply {
                put("serial", serial); put("name", name); put("show_in_filters", 1); if (serial == 11L) put("parent_ref", 10L)
            })
        }
        server.addScheduleRow("demo", "event_event_category_links",
            "CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER)",
            ContentValues().apply { put("event", 1L); put("event_category", 11L) })
        server.addMenuItem("demo", 1, 1, "Agenda", "/events", 1)
        server.start(8765)
        RestStart.connectNetwork()
        val main = RestStart.launch()

        // the schedule first (the menu's first entry; its filters are registered when it is first used), then
        // its filter button; the schedule database is downloaded and opened first: slow on a loaded machine
        val root = main.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        assertTrue(waitLong { root.draw(canvas); "Opening" in RestStart.visibleText(root) })
        main.findViewById<View>(R.id.filter_button)!!.performClick()
        val filters = RestStart.next()
        var text = ""
        var fragment: FilterFragment? = null
        val shown = waitLong {
            fragment = filters.supportFragmentManager.fragments.filterIsInstance<FilterFragment>().firstOrNull()
            text = RestStart.visibleText(fragment?.view)
            "Mobile" in text
        }
        assertTrue(text + fragment?.viewModel?.filterViewState?.blockingFirst()?.error?.stackTraceToString(), shown)
        // its close button and its Reset item show in its action bar
        val bar = filters.findViewById<View>(androidx.appcompat.R.id.action_bar)!!
        val close = ArrayList<View>().also {
            bar.findViewsWithText(it, filters.getString(R.string.SEMANTICS_close_button_content_description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        }
        assertTrue(RestStart.visibleText(bar), bar.isShown && close.any { it.isShown } && "Reset" in RestStart.visibleText(bar))
    }

    private fun waitLong(condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 90_000
        while (!condition() && System.currentTimeMillis() < deadline) RestStart.idle()
        return condition()
    }
}
