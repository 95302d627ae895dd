/*
 * Seeds the schedule tables behind nine legacy screens, then opens each one by path through a Nav
 * built from a parsed Uri and checks its visible text. The local shows helper waits until every
 * given text appears; when absent is set, it then checks that this text is missing. Category
 * screens take their category from the query string, and the detail paths end with the serial of
 * their row.
 */
package com.selbero.azimov.fragments

import android.content.ContentValues
import android.net.Uri
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, the legacy screens show the rows of the schedule database's own tables: links,
 * index categories, a category's indexes, an index, session and venue categories, a category's venues, a
 * venue and a game rules page.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyListScreensTest {

    private val server = RestStart.server().apply {
        // Every value is stored in its string form, so numeric columns also go in as text.
        fun row(table: String, vararg values: Pair<String, Any>) = addScheduleRow("demo", table, null,
            ContentValues().apply { values.forEach { (key, value) -> put(key, value.toString()) } })
        row("action_links", "serial" to 1, "title" to "Floor plan", "action_type" to "website", "sort_order" to 1)
        row("action_links", "serial" to 2, "title" to "Wifi access", "action_type" to "website", "sort_order" to 2)
        row("event_type_category", "serial" to 5, "name" to "Hardware", "parent_ref" to 0, "sort_order" to 1)
        row("event_type_category", "serial" to 6, "name" to "Software", "parent_ref" to 0, "sort_order" to 2)
        // Each index category gets a depth-0 closure row that points at itself.
        for (category in listOf(5, 6)) row("event_type_category_closure", "parent_ref" to category, "child_ref" to category, "depth" to 0)
        row("event_type", "serial" to 10, "name" to "Acme Robotics", "sort_order" to 1)
        row("event_type", "serial" to 11, "name" to "Zeta Labs", "sort_order" to 2)
        // Both indexes are linked to category 5 only, so /indexes?category=5 must list both of
        // them.
        for (index in listOf(10, 11)) row("event_type_event_type_category_links", "event_type" to index, "event_type_category" to 5)
        row("event_category", "serial" to 20, "name" to "Keynotes", "sort_order" to 1)
        row("event_category", "serial" to 21, "name" to "Workshops", "sort_order" to 2)
        for (category in listOf(20, 21)) row("event_category_closure", "parent_ref" to category, "child_ref" to category)
        addVenue("demo", 7, "Hall A", "Main Street 1")
        addVenue("demo", 8, "Hall B", "Main Street 1")
        addVenue("demo", 9, "Lobby", "Main Street 1")
        row("venue_category", "serial" to 30, "name" to "Halls", "sort_order" to 1)
        row("venue_category", "serial" to 31, "name" to "Lounges", "sort_order" to 2)
        // Halls (30) gets venues 7 and 8, and Lounges (31) gets venue 9. So the screen for
        // category 30 must show two venues and no Lobby.
        for (venue in listOf(7, 8)) row("venue_venue_category_links", "venue" to venue, "venue_category" to 30)
        row("venue_venue_category_links", "venue" to 9, "venue_category" to 31)
        row("page", "serial" to 1, "name" to "Rules", "content" to "<p>Visit every booth</p>")
        // Page 2 holds two paragraphs, and /game_rules?page=2 must show the text of both.
        row("page", "serial" to 2, "name" to "Bonus", "content" to "<p>Scan a badge</p><p>Rate a session</p>")
        addDetailsDisplay("demo", "et", "header", "{}")
        addDetailsDisplay("demo", "v", "header", "{}")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun legacyScreensShowTheirRows() {
        server.start(8765)
        RestStart.launch()
        fun shows(path: String, vararg texts: String, absent: String? = null) {
            val root = RestStart.open(Nav(Uri.parse(path))).window.decorView
            val shown = RestStart.waitFor { texts.all { RestStart.visibleText(root).contains(it) } }
            // The absent check is not waited for: it runs once, after the wait, on a fresh reading
            // of the visible text.
            assertTrue(path + ": " + RestStart.visibleText(root), shown && (absent == null || absent !in RestStart.visibleText(root)))
        }
        shows("/action_links", "Floor plan", "Wifi access")
        shows("/index_category", "Hardware", "Software")
        shows("/indexes?category=5", "Acme Robotics", "Zeta Labs")
        shows("/index/11", "Zeta Labs")
        shows("/event_category", "Keynotes", "Workshops")
        shows("/venue_category", "Halls", "Lounges")
        // Lobby belongs only to category 31, so its absence shows that the category filter
        // applies.
        shows("/venues?category=30", "Hall A", "Hall B", absent = "Lobby")
        shows("/venue/8", "Hall B")
        shows("/game_rules?page=2", "Scan a badge", "Rate a session")
    }
}
