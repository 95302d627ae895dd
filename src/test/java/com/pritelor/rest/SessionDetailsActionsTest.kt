/*
 * Opens a session's details page through the /event route with serial 1 and waits for "Remind me"
 * among the texts of its action views. Before the server starts, the backend is given a header
 * section and a reminders section for the page. The search helper walks the whole window's view
 * tree, so the check passes wherever on the page the action is drawn.
 */
package com.pritelor.rest

import android.view.View
import android.view.ViewGroup
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.actions.integration.view.ActionView
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A session's details page, opened as its schedule row opens it, shows its reminder action. */
@RunWith(RobolectricTestRunner::class)
class SessionDetailsActionsTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun sessionDetailsShowTheReminderAction() {
        server.addDetailsDisplay("demo", "e", "header", null)
        server.addDetailsDisplay("demo", "e", "reminders", null)
        server.start(8765)
        RestStart.launch()
        val main = RestStart.open(Nav("/event").apply { setSerial("1") })
        // waitFor is tried up to three times and any stops at the first true result, so the page
        // gets three waiting periods before the test gives up.
        val shown = (1..3).any { RestStart.waitFor { "Remind me" in actionTexts(main.window.decorView) } }
        assertTrue(actionTexts(main.window.decorView), shown)
    }

    /** The texts and content descriptions inside the action views under [view]. */
    private fun actionTexts(view: View, inAction: Boolean = false): String {
        // Once a view is an ActionView, all of its descendants count as well. A "Remind me" label
        // outside any ActionView adds nothing.
        val inside = inAction || view is ActionView
        val own = if (inside) "${view.contentDescription ?: ""} ${(view as? android.widget.TextView)?.text ?: ""} " else ""
        return own + if (view is ViewGroup) (0 until view.childCount).joinToString("") { actionTexts(view.getChildAt(it), inside) } else ""
    }
}
