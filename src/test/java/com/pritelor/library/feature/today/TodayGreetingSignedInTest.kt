package com.pritelor.library.feature.today

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.ZonedDateTime

/** Signed in with the app's login form as an attendee with a first name, /today greets for the time of day with that name. */
@RunWith(RobolectricTestRunner::class)
class TodayGreetingSignedInTest {

    private val server = RestStart.server().apply { addAttendee("demo", "ada", "secret", "Ada Lovelace") }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun todayGreetsWithTheFirstName() {
        server.start(8765)
        RestStart.connectNetwork()
        val main = RestStart.launch()
        AttendeeApi.getInstance().login(main, null)
        var form: AlertDialog? = null
        assertTrue(RestStart.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.also { form = it } != null })
        form!!.findViewById<EditText>(R.id.login_username)!!.setText("ada")
        form!!.findViewById<EditText>(R.id.login_password)!!.setText("secret")
        form!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(RestStart.waitFor { AttendeeApi.getInstance().isLoggedIn && !form!!.isShowing })

        val atOpen = greeting()
        val root = RestStart.open("/today").window.decorView
        val text = { RestStart.visibleText(root) }
        assertTrue(text(), RestStart.waitFor { text().lines().let { atOpen in it || greeting() in it } })
    }

    /** The greeting for the hour of the clock the app reads (ZonedDateTime.now()): 5-11 morning, 12-17 afternoon, else evening. */
    private fun greeting() = "Good " + when (ZonedDateTime.now().hour) { in 5..11 -> "morning"; in 12..17 -> "afternoon"; else -> "evening" } + ", Ada"
}
