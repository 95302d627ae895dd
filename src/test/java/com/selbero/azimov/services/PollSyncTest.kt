/*
 * Drives a full sign-in through the login dialog against a local server, then checks which
 * sessions end up listed as having live polls. The server is seeded when the test instance is
 * built, started on port 8765 before the app launches, and shut down after each test. The dialog
 * is found through Robolectric's latest-dialog shadow and filled in. The synced table and then the
 * rendered screen are polled with RestStart.waitFor until the expected state appears.
 */
package com.selbero.azimov.services

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.model.userData.UserDataBase
import com.selbero.azimov.pojo.Nav
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Signed in with the app's login form, the syncs bring the live polls down: /sessions_with_polls lists the sessions with active polls.
 * A poll of a type the app does not know is skipped, and the polls after it still sync.
 */
@RunWith(RobolectricTestRunner::class)
class PollSyncTest {

    private val server = RestStart.server().apply {
        addAttendee("demo", "ada", "secret", "Ada Lovelace")
        addSession("demo", 2, "Keynote", "2030-06-01T10:00:00Z", "2030-06-01T11:00:00Z", false)
        addSession("demo", 3, "Workshop", "2030-06-01T11:00:00Z", "2030-06-01T12:00:00Z", false)
        // The Workshop, session 3, carries only this rating poll. The test expects it to be left
        // out: two of the three polls leave rows, and the Workshop is never shown.
        addPoll(3, 10, "Rate the talk", "rating", JSONArray("[]"), "2030-06-01T10:00:00Z", true)
        addPoll(1, 11, "Coffee or tea?", "single", JSONArray("[\"Coffee\",\"Tea\"]"), "2030-06-01T10:00:00Z", true)
        addPoll(2, 12, "Which topics?", "multi", JSONArray("[\"Maps\",\"Audio\"]"), "2030-06-01T11:00:00Z", true)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun sessionsWithActivePollsAreListed() {
        server.start(8765)
        RestStart.connectNetwork()
        val main = RestStart.launch()
        AttendeeApi.getInstance().login(main, null)
        var form: AlertDialog? = null
        // waitFor reports whether the condition came true, and the lambda stores the showing
        // dialog in form as a side effect. The form!! calls below depend on this assert passing.
        assertTrue(RestStart.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.also { form = it } != null })
        form!!.findViewById<EditText>(R.id.login_username)!!.setText("ada")
        form!!.findViewById<EditText>(R.id.login_password)!!.setText("secret")
        form!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The test waits for the stored rows rather than for the dialog to close, so the screen
        // opened next reads polls that are already synced.
        assertTrue(RestStart.waitFor { UserDataBase.getDb().rawQuery("SELECT 1 FROM SessionLivePolls", null).use { it.count } == 2 })

        val root = RestStart.open(Nav.PATH_EVENTS_WITH_POLL).window.decorView
        val text = { RestStart.visibleText(root) }
        // Passing text() as the assert message prints the whole visible text when the wait times
        // out.
        assertTrue(text(), RestStart.waitFor { text().contains("Opening") && text().contains("Keynote") })
        assertFalse(text(), text().contains("Workshop"))
    }
}
