/*
 * Starts the app against a local EventBackendServer that holds the addExhibitors rows plus a
 * category linked to Zeta Labs. It then opens the exhibitor list by its link and checks the first
 * three texts the list shows. Each schedule row is added together with its table's CREATE
 * statement.
 */
package com.pritelor.entitylist

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.entitylist.feature.entitylist.view.EntityListFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, the exhibitors list shows a category whose name holds a colon ("Track: AI") in full
 * under the exhibitor filed under it.
 */
@RunWith(RobolectricTestRunner::class)
class EntityListColonCategoryTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun aCategoryNameWithAColonIsShownWhole() {
        addExhibitors(server)
        // Category serial 6, with parent_ref 0.
        server.addScheduleRow("demo", "event_type_category",
            "CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER, show_in_filters INTEGER)",
            ContentValues().apply { put("serial", 6); put("name", "Track: AI"); put("parent_ref", 0) })
        // Links entity 10 (Zeta Labs) to category 6.
        server.addScheduleRow("demo", "event_type_event_type_category_links",
            "CREATE TABLE event_type_event_type_category_links (event_type INTEGER, event_type_category INTEGER)",
            ContentValues().apply { put("event_type", 10); put("event_type_category", 6) })
        // Started only after every row is added, on the fixed port that each RestStart test shown
        // here uses.
        server.start(8765)
        RestStart.launch()

        val main = RestStart.open(Nav(Uri.parse("/entity_list?type=exhibitor")))
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        var shown = emptyList<String>()
        // Hardware is the last text of the list, so waiting for it means the rows after the first
        // have been drawn.
        RestStart.waitFor {
            runCatching { main.window.decorView.draw(canvas) }
            shown = texts(main.supportFragmentManager.fragments.filterIsInstance<EntityListFragment>().firstOrNull()?.view)
            "Hardware" in shown
        }
        // Zeta Labs sorts first (sort_order 1), and its subtitle is built from serial 10; the
        // category text must follow whole, colon included.
        assertEquals(listOf("Zeta Labs", "Booth 10", "Track: AI"), shown.take(3))
    }
}
