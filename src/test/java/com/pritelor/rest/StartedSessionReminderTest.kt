/*
 * Adds a session that is in progress, having started an hour ago and ending an hour from now. It
 * then opens that session's details page by serial 2 and waits until an action view reads
 * "Reminder unavailable". Only content descriptions and TextView texts inside ActionViews are
 * gathered for the check, so the same words elsewhere on the page do not count.
 */
package com.pritelor.rest

import android.view.View
import android.view.ViewGroup
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.actions.integration.view.ActionView
import com.selbero.azimov.pojo.Nav
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A session that began an hour ago: its details page shows its reminder action as unavailable. */
@RunWith(RobolectricTestRunner::class)
class StartedSessionReminderTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun aStartedSessionShowsItsReminderUnavailable() {
        // Truncating to whole seconds keeps fractions out of the ISO-8601 strings sent to the
        // backend. If now is 10:30:15.678, the session runs from 09:30:15 to 11:30:15, so it has
        // started and has not yet ended.
        val start = Instant.now().minus(Duration.ofHours(1)).truncatedTo(ChronoUnit.SECONDS)
        server.addSession("demo", 2, "Morning talk", start.toString(), start.plus(Duration.ofHours(2)).toString(), false)
        server.addDetailsDisplay("demo", "e", "header", null)
        server.addDetailsDisplay("demo", "e", "reminders", null)
        server.start(8765)
        RestStart.launch()
        // Serial "2" picks out the session added above.
        val details = RestStart.open(Nav("/event").apply { setSerial("2") })
        // Up to three waiting periods are given before the failure message prints what the action
        // views hold.
        val shown = (1..3).any { RestStart.waitFor { "Reminder unavailable" in actionTexts(details.window.decorView) } }
        assertTrue(actionTexts(details.window.decorView), shown)
    }

    /** The texts and content descriptions inside the action views under [view]. */
    private fun actionTexts(view: View, inAction: Boolean = false): String {
        val inside = inAction || view is ActionView
        val own = if (inside) "${view.contentDescription ?: ""} ${(view as? android.widget.TextView)?.text ?: ""} " else ""
        return own + if (view is ViewGroup) (0 until view.childCount).joinToString("") { actionTexts(view.getChildAt(it), inside) } else ""
    }
}
