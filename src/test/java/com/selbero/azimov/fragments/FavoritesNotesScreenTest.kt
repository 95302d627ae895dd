/*
 * Signs in through the login dialog that AttendeeApi shows, then checks the notes and favorites
 * screens. The notes on a session and on a venue are put on the server before it starts, and they
 * must appear once the sign-in completes. Favorites are made inside the test: the interest action
 * is invoked on three objects, and then /favorites is opened.
 */
package com.selbero.azimov.fragments

import android.content.ContentValues
import android.content.DialogInterface
import android.widget.EditText
import android.app.AlertDialog
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.interests.action.InterestActionType
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * From the program's start, signed in: /notes shows the notes on a session and on a venue that the sign-in
 * brought down, and /favorites lists a session, a venue and an exhibitor marked of interest.
 */
@RunWith(RobolectricTestRunner::class)
class FavoritesNotesScreenTest {

    private val server = RestStart.server().apply {
        addAttendee("demo", "ada", "secret", "Ada Lovelace")
        addVenue("demo", 7, "Hall A", "Main Street 1")
        // Row 10 of event_type is the object later marked of interest under the type entity.
        addScheduleRow("demo", "event_type", null, ContentValues().apply { put("serial", 10); put("name", "Acme Robotics") })
        // Each note names an object type and a serial; event 1 is expected under the title Opening
        // below.
        addNote("event", 1, "Bring slides", "2030-05-20T08:00:00Z")
        addNote("venue", 7, "Meet at the door", "2030-05-20T08:00:00Z")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun notesAndFavoritesListTheirObjects() {
        server.start(8765)
        RestStart.connectNetwork()
        val main = RestStart.launch()
        var activated = false
        // Only onAttendeeActivated sets the flag. A failure or a cancel leaves it false, so the
        // final wait fails.
        AttendeeApi.getInstance().login(main, object : AttendeeApi.OnAttendeeActivatedListener {
            override fun onAttendeeActivated(isActivation: Boolean) { activated = true }
            override fun onFail() {}
            override fun onCancel() {}
        })
        var form: AlertDialog? = null
        // Polls until the latest dialog is a showing AlertDialog and keeps it in form. The wait's
        // result is not asserted, so a missing dialog fails at the !! below.
        RestStart.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.also { form = it } != null }
        form!!.findViewById<EditText>(R.id.login_username)!!.setText("ada")
        form!!.findViewById<EditText>(R.id.login_password)!!.setText("secret")
        // Clicking the positive button submits the name and password typed above.
        form!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(RestStart.waitFor { activated })

        fun shows(path: String, vararg texts: String) {
            val root = RestStart.open(path).window.decorView
            val shown = RestStart.waitFor { texts.all { RestStart.visibleText(root).contains(it) } }
            assertTrue(path + ": " + RestStart.visibleText(root), shown)
        }
        // Each expected text holds the object's name and its note on consecutive lines.
        shows("/notes", "Opening\nBring slides", "Hall A\nMeet at the door")

        // Each pair joins an interest type to a serial seeded above: session 1, venue 7, and the
        // event_type row 10 as entity.
        for ((type, id) in listOf("session" to "1", "venue" to "7", "entity" to "10")) {
            RestStart.invoke(InterestActionType, ObjectIdentifier(ObjectType(type), id))
        }
        shows("/favorites", "Opening", "Hall A", "Acme Robotics")
    }
}
