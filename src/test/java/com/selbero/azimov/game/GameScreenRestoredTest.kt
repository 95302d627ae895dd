package com.selbero.azimov.game

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import com.pritelor.core.activity.NavActivity
import com.pritelor.rest.RestStart
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity

/** /game shows a section's actions, and still shows them after Android has ended the app in the background and made its screen again from its saved state. */
@RunWith(RobolectricTestRunner::class)
class GameScreenRestoredTest {

    private val server = RestStart.server().apply {
        addGameSection(JSONObject("""{"title": "Explore", "actions": [{"key": "visit_booth", "title": "Visit a booth", "points": 10}]}"""))
    }

    @After
    fun tearDown() = server.shutdown()

    private fun shows(activity: Activity, text: String): Boolean {
        val root = activity.window.decorView
        return RestStart.waitFor {
            root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
            RestStart.visibleText(root).contains(text)
        }
    }

    /** The app is left for another and Android, short of memory, ends it; back in the app, its screen is made again from its saved state. */
    private fun restore(activity: Activity): Activity {
        val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }
            .get(Shadow.extract<ShadowActivity>(activity)) as ActivityController<*>
        val state = Bundle()
        controller.pause().stop().saveInstanceState(state).destroy()
        return Robolectric.buildActivity(NavActivity::class.java, activity.intent).setup(state).get()
    }

    @Test
    fun sectionKeepsItsActionsWhenTheScreenIsRestored() {
        server.start(8765)
        RestStart.launch()
        val game = RestStart.open("/game")
        assertTrue(RestStart.visibleText(game.window.decorView), shows(game, "Visit a booth"))

        val restored = restore(game)
        assertTrue("after the restore: " + RestStart.visibleText(restored.window.decorView), shows(restored, "Visit a booth"))
    }
}
