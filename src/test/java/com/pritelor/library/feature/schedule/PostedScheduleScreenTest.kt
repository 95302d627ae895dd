package com.pritelor.library.feature.schedule

import android.graphics.Bitmap
import android.graphics.Canvas
import com.pritelor.rest.RestStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * From the program's start, `/events` posted over the bus (as a Discover or action link names it) lists the
 * event's sessions in the NavActivity it opens in, and nothing is thrown on the main thread.
 */
// a screen tall enough for the day's rows: the list lays out only the rows it shows
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner::class)
class PostedScheduleScreenTest {

    private val server = RestStart.server().apply {
        addSession("demo", 2, "Morning Workshop", "2030-06-01T10:00:00Z", "2030-06-01T11:00:00Z", false)
        addSession("demo", 3, "Closing Panel", "2030-06-01T11:00:00Z", "2030-06-01T12:00:00Z", false)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun postedScheduleListsTheSessions() {
        val uncaught = mutableListOf<Throwable>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        server.start(8765)
        RestStart.launch()
        val root = RestStart.open("/events").window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        var text = ""
        // the schedule database is downloaded and opened first: slow on a loaded machine
        val deadline = System.currentTimeMillis() + 90_000
        while (!("Morning Workshop" in text && "Closing Panel" in text) && System.currentTimeMillis() < deadline) {
            RestStart.idle()
            // Compose lays out the views it hosts when it draws; Robolectric draws only when asked
            root.draw(canvas)
            text = RestStart.visibleText(root)
        }
        assertTrue(text, "Morning Workshop" in text && "Closing Panel" in text)
        assertTrue(uncaught.joinToString { it.stackTraceToString() }, uncaught.isEmpty())
    }
}
