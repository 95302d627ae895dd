/*
 * Seeds a setting that turns on top filters, two top filters and three session categories, then
 * checks that the tab strip of /event_category filters the category list. Tabs are found by their
 * exact text among the children of the strip's first child. Each check polls the list's visible
 * text until the wanted names are present and the excluded ones are absent in the same poll.
 */
package com.selbero.azimov.fragments

import android.content.ContentValues
import android.view.ViewGroup
import android.widget.TextView
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, with the event's top filter on for session categories, /event_category shows the
 * strip with All and both top filters; a top filter's tab lists only its categories, All lists them all.
 */
@RunWith(RobolectricTestRunner::class)
class EventCategoryTopFilterTest {

    private val server = RestStart.server().apply {
        setSetting("demo", "CONFIG_enable_table_top_filter_event_category", "1")
        // Every value is stored in its string form, so numbers and colors go in as text.
        fun row(table: String, vararg values: Pair<String, Any>) = addScheduleRow("demo", table, null,
            ContentValues().apply { values.forEach { (key, value) -> put(key, value.toString()) } })
        row("top_filter", "serial" to 1, "name" to "Business", "sort_order" to 1, "color" to "#3366CC")
        row("top_filter", "serial" to 2, "name" to "Technology", "sort_order" to 2, "color" to "#CC6633")
        // Category 20 points to top filter 1, and categories 21 and 22 point to top filter 2. So
        // the Technology tab must list two categories and hide Keynotes.
        row("event_category", "serial" to 20, "name" to "Keynotes", "sort_order" to 1, "top_filter_ref" to 1)
        row("event_category", "serial" to 21, "name" to "Workshops", "sort_order" to 2, "top_filter_ref" to 2)
        row("event_category", "serial" to 22, "name" to "Labs", "sort_order" to 3, "top_filter_ref" to 2)
        // Each category gets a closure row that links it to itself.
        for (category in listOf(20, 21, 22)) row("event_category_closure", "parent_ref" to category, "child_ref" to category)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun topFilterTabsFilterTheCategories() {
        server.start(8765)
        RestStart.launch()
        val root = RestStart.open("/event_category").window.decorView
        // The tabs are children of the strip's first child, not of tab_strip itself. The !! fails
        // the test at once if the strip is missing.
        val strip = root.findViewById<ViewGroup>(R.id.tab_strip)!!.getChildAt(0) as ViewGroup
        // Gives null while no tab with that text exists, which the tab wait below relies on.
        fun tab(name: String) = (0 until strip.childCount).map { strip.getChildAt(it) as TextView }.firstOrNull { it.text == name }
        val list = root.findViewById<ViewGroup>(R.id.list)!!
        // Returns whether, within the wait, one reading of the list showed every name in shown and
        // none in absent.
        fun lists(shown: List<String>, absent: List<String>) = RestStart.waitFor {
            RestStart.visibleText(list).let { text -> shown.all { it in text } && absent.none { it in text } }
        }
        val tabs = RestStart.waitFor { listOf("All", "Business", "Technology").all { tab(it) != null } }
        assertTrue("strip: " + RestStart.visibleText(strip), tabs)
        assertTrue("all: " + RestStart.visibleText(list), lists(listOf("Keynotes", "Workshops", "Labs"), listOf()))
        tab("Technology")!!.performClick()
        assertTrue("Technology: " + RestStart.visibleText(list), lists(listOf("Workshops", "Labs"), listOf("Keynotes")))
        // Switching back to All must bring Keynotes back, so the filter is undone and not only
        // narrowed.
        tab("All")!!.performClick()
        assertTrue("All: " + RestStart.visibleText(list), lists(listOf("Keynotes", "Workshops", "Labs"), listOf()))
    }
}
