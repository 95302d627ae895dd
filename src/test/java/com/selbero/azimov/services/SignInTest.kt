package com.selbero.azimov.services

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import com.pritelor.config.SEMANTICS
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.model.userData.UserDataBase
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * From the program's start, the app's own sign-in (the login form, then the session steps, which start
 * the syncs together): a wrong password keeps the form open with a message and signs nobody in; the right
 * one completes while the main looper keeps running (the waits run it), the favourite, note and direct
 * message waiting at the stand-in arrive, and /my_profile shows the attendee's name.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val server = RestStart.server().apply {
        addAttendee("demo", "ada", "secret", "Ada Lovelace")
        addAttendee("demo", "grace", "cobol", "Grace Hopper")
        grantPermission("demo", "ada", "attendee_messaging_instant")
        // enough that the favourites sync's transaction and the notes sync overlap
        for (serial in 1L..300L) {
            addFavorite("schedule_list", serial, 1, "2030-05-20T08:00:00Z")
            addNote("event", serial, "Note $serial", "2030-05-20T08:00:00Z")
        }
        addDirectMessage("demo", "grace", "ada", "Coffee at ten?", "2030-06-01T08:00:00Z")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun signInSyncsEverythingAndNamesTheAttendee() {
        server.start(8765)
        RestStart.connectNetwork()
        val main = RestStart.launch()
        var activated = false
        AttendeeApi.getInstance().login(main, object : AttendeeApi.OnAttendeeActivatedListener {
            override fun onAttendeeActivated(isActivation: Boolean) { activated = true }
            override fun onFail() {}
            override fun onCancel() {}
        })
        var form: AlertDialog? = null
        assertTrue(RestStart.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.also { form = it } != null })
        val submit = { password: String ->
            form!!.findViewById<EditText>(R.id.login_username)!!.setText("ada")
            form!!.findViewById<EditText>(R.id.login_password)!!.setText(password)
            form!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        submit("wrong")
        val text = { RestStart.visibleText(form!!.window!!.decorView) }
        assertTrue(text(), RestStart.waitFor { text().contains(SEMANTICS.loginDialogFailureDialogMessage()) })
        assertFalse(AttendeeApi.getInstance().isLoggedIn)

        submit("secret")
        assertTrue(RestStart.waitFor { activated && !form!!.isShowing })
        val rows = { sql: String -> UserDataBase.getDb().rawQuery(sql, null).use { it.count } }
        assertTrue(RestStart.waitFor {
            rows("SELECT 1 FROM EventFavorites WHERE active = 1") == 300 && rows("SELECT 1 FROM NoteFavorites") == 300 &&
                rows("SELECT 1 FROM DirectMessages WHERE message = 'Coffee at ten?'") == 1
        })

        val root = RestStart.open(Nav.PATH_MY_PROFILE).window.decorView
        assertTrue(RestStart.visibleText(root), RestStart.waitFor { RestStart.visibleText(root).contains("Ada Lovelace") })
    }
}
