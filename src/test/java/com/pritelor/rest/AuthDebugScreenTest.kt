package com.pritelor.rest

import android.widget.Button
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.auth.debug.AuthDebugFragment
import com.selbero.azimov.R
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.Sync
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The sign-in debug screen, opened by its path (/auth_debug) as the app's links open screens: its buttons say what
 * they do, "expire now" makes the signed-in attendee's session need a refresh.
 */
@RunWith(RobolectricTestRunner::class)
class AuthDebugScreenTest {

    /**
     * Calling server() at construction registers disk stats and seeds the event before the test
     * body runs.
     */
    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun authDebugScreenExpiresTheSessionToken() {
        RestStart.connectNetwork()
        server.addAttendee("demo", "ada", "secret", "Ada")
        server.start(8765)
        RestStart.launch()
        var signedIn = false
        // A failed login throws from the error callback instead of silently leaving signedIn false
        // until the wait times out.
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        assertTrue(RestStart.waitFor { signedIn })
        val main = RestStart.open("/auth_debug")

        var screen: AuthDebugFragment? = null
        assertTrue(RestStart.waitFor {
            // Looked up again on every pass, because the fragment is only attached to
            // nav_activity_content after some looper turns.
            screen = main.supportFragmentManager.findFragmentById(R.id.nav_activity_content) as? AuthDebugFragment
            screen?.view != null
        })
        val view = screen!!.requireView()
        val text = RestStart.visibleText(view)
        // visibleText ends each visible TextView with a newline, so this demands the three labels
        // as consecutive lines in this order.
        assertTrue(text, "Event sign-in\nExpire event access token now\nExpire event access token in 30 seconds\n" in text)
        // Checked before the click, so the true result afterwards can only come from the button.
        assertFalse(AttendeeApi.getInstance().needsRefresh())
        view.requireViewById<Button>(R.id.btn_eb_auth_debug_expire_access_token_now).performClick()
        assertTrue(AttendeeApi.getInstance().needsRefresh())
        view.requireViewById<Button>(R.id.btn_eb_auth_debug_invalid_access_token).performClick()
        // With "" as the default, a missing token reads as "", so "INVALID" shows the second
        // button overwrote the stored token.
        assertEquals("INVALID", Sync.get("Sync_token", ""))
    }
}
