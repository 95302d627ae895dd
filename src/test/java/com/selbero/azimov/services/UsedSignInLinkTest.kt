package com.selbero.azimov.services

import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A sign-in link used once already (the server takes its session no more) opened on the signed-out app: the
 * settings screen then offers no "Log out", as the app is signed out.
 */
@RunWith(RobolectricTestRunner::class)
class UsedSignInLinkTest {

    private val server = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun usedLinkLeavesTheAppSignedOut() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        RestStart.open("/passwordless_login?token=used-token&refresh=used-refresh")
        // the server refuses the link's session: the app drops it
        assertTrue(RestStart.waitFor { Sync.get("Sync_refresh_token", "-") == "" })
        val settings = RestStart.open("/settings").supportFragmentManager.findFragmentById(R.id.nav_activity_content)!!
        val shown = RestStart.visibleText(settings.requireView())
        assertFalse(shown, shown.contains(RestStart.context.getString(R.string.logout)))
    }
}
