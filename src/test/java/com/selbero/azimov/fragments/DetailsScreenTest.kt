package com.selbero.azimov.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** From the main screen, the link /event/1 opens the session's details screen: its header and section page. */
@RunWith(RobolectricTestRunner::class)
class DetailsScreenTest {

    private val server = RestStart.server().apply {
        addDetailsDisplay("demo", "e", "header", "{}")
        addDetailsDisplay("demo", "e", "reminders", "{}")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun sessionPathOpensItsDetails() {
        server.start(8765)
        RestStart.launch()
        // as the app opens a link: the last segment of an object path is the object's serial
        val main = RestStart.open(Nav(Uri.parse("/event/1")))
        val root = main.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        fun details(): View? = root.findViewById(R.id.rl_details_view)
        fun pages(): Int = (details()?.findViewById<ViewGroup>(R.id.detail_pager_sections)?.getChildAt(0) as? ViewGroup)?.childCount ?: 0
        val shown = RestStart.waitFor {
            // the pages are laid out once the header is measured, before its first draw
            root.draw(canvas)
            RestStart.visibleText(details()?.findViewById(R.id.detail_header)).contains("Opening") && pages() > 0
        }
        assertTrue(RestStart.visibleText(root) + " pages=" + pages(), shown)
    }
}
