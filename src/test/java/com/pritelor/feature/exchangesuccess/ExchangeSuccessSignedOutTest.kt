package com.pritelor.feature.exchangesuccess

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * From the program's start, an attendee who is not signed in opens /exchange_success: over several drawn
 * frames the screen stays open (it neither closes nor goes to /my_contacts) and asks them to sign in once,
 * with a single login form.
 */
@RunWith(RobolectricTestRunner::class)
class ExchangeSuccessSignedOutTest {

    private val server = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun signedOutAttendeeIsAskedToSignInOnce() {
        server.addAttendee("demo", "ada", "secret", "Ada Lovelace")
        server.start(8765)
        server.setSetting("demo", "CONFIG_attendee_connect_enabled", "true")
        server.setSetting("demo", "CONFIG_connect_service_base_url", server.url())
        RestStart.connectNetwork()
        RestStart.launch()

        val main = RestStart.open(Nav(Uri.parse("/exchange_success?serial=1001")))
        val canvas = Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))
        val loginForms = { ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(R.id.login_username) != null } }
        // the login form comes up, then a few more frames are drawn with it open
        var frames = 0
        RestStart.waitFor {
            runCatching { main.window.decorView.draw(canvas) }
            if (loginForms().isNotEmpty()) frames++
            frames >= 10
        }
        assertFalse("the exchange screen closed", main.isFinishing)
        assertNull("another screen opened", shadowOf(RestStart.context).nextStartedActivity?.extras?.toString())
        assertEquals("login forms shown", 1, loginForms().size)
    }
}
