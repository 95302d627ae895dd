/*
 * Seeds one game section, opens /game from the launched app, and polls until the visible text
 * holds the action's title.
 */
package com.selbero.azimov.game

import android.graphics.Bitmap
import android.graphics.Canvas
import com.pritelor.rest.RestStart
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** From the main screen, /game shows the game's sections and actions the stand-in serves (get-sections). */
@RunWith(RobolectricTestRunner::class)
class GameScreenTest {

    private val server = RestStart.server().apply {
        addGameSection(JSONObject("""{"title": "Explore", "actions": [{"key": "visit_booth", "title": "Visit a booth", "points": 10}]}"""))
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun gameScreenShowsTheServedActions() {
        server.start(8765)
        RestStart.launch()
        val root = RestStart.open("/game").window.decorView
        // coerceAtLeast(1) keeps the bitmap size valid while the root is still unlaid out at zero
        // width or height, since createBitmap rejects zero.
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        val shown = RestStart.waitFor {
            // The whole view tree is drawn onto the canvas before each read of its text.
            root.draw(canvas)
            RestStart.visibleText(root).contains("Visit a booth")
        }
        assertTrue(RestStart.visibleText(root), shown)
    }
}
