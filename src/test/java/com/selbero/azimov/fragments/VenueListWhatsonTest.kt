package com.selbero.azimov.fragments

import android.content.ContentValues
import com.pritelor.rest.RestStart
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, with a schedule whose venues carry show_whatson, /venues lists the top-level
 * venue shown in What's On and leaves out the top-level one hidden from it.
 */
@RunWith(RobolectricTestRunner::class)
class VenueListWhatsonTest {

    private val server = RestStart.server().apply {
        fun venue(serial: Int, name: String, shown: Int) = addScheduleRow("demo", "venue",
            "ALTER TABLE venue ADD COLUMN show_whatson INTEGER", ContentValues().apply {
                put("serial", serial); put("name", name); put("parent_ref", 0); put("show_whatson", shown)
            })
        venue(7, "Hall A", 1)
        venue(8, "Back Office", 0)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun venuesHiddenFromWhatsonAreLeftOut() {
        server.start(8765)
        RestStart.launch()
        val root = RestStart.open("/venues").window.decorView
        assertTrue(RestStart.visibleText(root), RestStart.waitFor { RestStart.visibleText(root).contains("Hall A") })
        assertFalse(RestStart.visibleText(root), RestStart.visibleText(root).contains("Back Office"))
    }
}
