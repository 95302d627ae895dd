package com.pritelor.library.feature.schedule

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.pritelor.rest.RestStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From the program's start, the schedule (`/events`) shows on a session's row the venue the session
 * takes place in.
 */
// a screen tall enough for the day's rows: the list lays out only the rows it shows
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class ScheduleRowVenueTest {

    private val server = RestStart.server().apply {
        addVenue("demo", 5, "Hall A", "1 Main St")
        setSessionVenue("demo", 1, 5)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun sessionRowShowsItsVenue() {
        server.start(8765)
        RestStart.launch()
        val root = RestStart.open("/events").window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        var text = ""
        // the schedule database is downloaded and opened first: slow on a loaded machine
        val deadline = System.currentTimeMillis() + 90_000
        while ("Opening" !in text && System.currentTimeMillis() < deadline) {
            RestStart.idle()
            root.draw(canvas)
            text = RestStart.visibleText(root)
        }
        assertTrue(text, "Opening" in text)
        // the session's row: the clickable view around its title
        val titles = ArrayList<View>().also { root.findViewsWithText(it, "Opening", View.FIND_VIEWS_WITH_TEXT) }
        val row = generateSequence(titles.first()) { it.parent as? View }.first { it.hasOnClickListeners() }
        assertTrue(RestStart.visibleText(row), RestStart.waitFor { root.draw(canvas); "Hall A" in RestStart.visibleText(row) })
    }
}
