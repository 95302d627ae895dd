/*
 * Seeds a parent category Software (6) with children Apps (7) and Games (8), and links only Zeta
 * Labs (10) to Apps; Acme keeps the Hardware category from addExhibitors. The test then turns on
 * the exhibitor filter and opens the list. It drives the filters screen through test tags with
 * click and waits for Acme to leave the list while Zeta Labs stays. view() draws the window before
 * returning the fragment's view, and clickWhenShown retries click until a node with the tag
 * appears.
 */
package com.pritelor.entitylist

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.entitylist.feature.entitylist.view.EntityListFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, the exhibitors list's filters screen with a parent category that has child categories
 * (Software: Apps, Games): its chips show, and a chip toggled and applied keeps only the entities filed under it.
 */
@RunWith(RobolectricTestRunner::class)
class EntityListGroupedFiltersTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun aChildCategoryChipNarrowsTheList() {
        addExhibitors(server)
        val category = "CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER, show_in_filters INTEGER)"
        // Each Triple destructures to serial, name and parent_ref; Software's 0 names no parent
        // row, while Apps and Games point to 6.
        for ((serial, name, parent) in listOf(Triple(6, "Software", 0), Triple(7, "Apps", 6), Triple(8, "Games", 6))) {
            server.addScheduleRow("demo", "event_type_category", category,
                ContentValues().apply { put("serial", serial); put("name", name); put("parent_ref", parent) })
        }
        // Only Apps is linked, and only to 10, so applying Apps keeps Zeta Labs and drops Acme
        // (11).
        server.addScheduleRow("demo", "event_type_event_type_category_links",
            "CREATE TABLE event_type_event_type_category_links (event_type INTEGER, event_type_category INTEGER)",
            ContentValues().apply { put("event_type", 10); put("event_type_category", 7) })
        // Set before start, together with the rows.
        server.setSetting("demo", "CONFIG_entity_list_exhibitor_show_filter", "true")
        server.start(8765)
        RestStart.launch()

        val main = RestStart.open(Nav(Uri.parse("/entity_list?type=exhibitor")))
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        // Drawing first makes Compose lay out, so the semantics tree that click and texts walk is
        // current.
        fun view(): View? {
            runCatching { main.window.decorView.draw(canvas) }
            return main.supportFragmentManager.fragments.filterIsInstance<EntityListFragment>().firstOrNull()?.view
        }
        // click returns false until the tagged node exists, and the assertion fails if waitFor
        // gives up.
        fun clickWhenShown(tag: Int) = assertTrue(RestStart.waitFor { click(view(), main.getString(tag)) })
        // Waiting for Acme makes sure the list has loaded before the filters button is looked for.
        assertTrue(RestStart.waitFor { "Acme" in texts(view()) })

        clickWhenShown(R.string.entity_filters_button_test_tag)
        clickWhenShown(R.string.entity_filters_grouped_chips_section_tag) // opens the Software section
        // The chips appear only after the section opens, so they are awaited before one is
        // clicked.
        assertTrue(RestStart.waitFor { texts(view()).containsAll(listOf("Apps", "Games")) })
        // click takes the first node with the chip tag in semantics tree order.
        clickWhenShown(R.string.entity_filters_chip_filter_tag) // Apps
        clickWhenShown(R.string.entity_filters_apply_button_tag)

        // This wait's result is not asserted; the assertion below reports the shown texts if it
        // fails.
        RestStart.waitFor { "Acme" !in texts(view()) && "Zeta Labs" in texts(view()) }
        val shown = texts(view())
        assertTrue(shown.toString(), "Zeta Labs" in shown && "Acme" !in shown)
    }
}
