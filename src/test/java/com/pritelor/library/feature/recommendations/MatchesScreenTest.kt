/*
 * Gives the server external serials for two sessions and three proxy recommendations: one for the
 * signed-in attendee, one for another attendee and one for an unknown serial. It then opens the
 * proxy matches screen and checks that only the first is listed.
 */
package com.pritelor.library.feature.recommendations

import android.net.Uri
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.library.feature.recommendations.screen.view.MatchesFragment
import com.pritelor.proxy.auth.ProxyAttendeeApi
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, an attendee signed in at the event and the proxy opens the matches
 * screen of the proxy's session recommendations and sees the sessions recommended to him.
 */
@RunWith(RobolectricTestRunner::class)
class MatchesScreenTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun proxyRecommendationsListed() {
        server.addSession("demo", 2, "Workshop", "2030-06-01T11:00:00Z", "2030-06-01T12:00:00Z", false)
        server.addAttendee("demo", "ada", "secret", "Ada")
        // Sessions 1 and 2 get the serials S-1 and S-2 that the recommendations point to. S-404
        // matches no session.
        server.setOriginalSerial("demo", 1, "S-1")
        server.setOriginalSerial("demo", 2, "S-2")
        server.addProxyRecommendation("demo", "ada", "S-1", "e", "s", "Based on your interests")
        server.addProxyRecommendation("demo", "bob", "S-2", "e", "s", "Not for Ada")
        server.addProxyRecommendation("demo", null, "S-404", "e", "s", "Not in the schedule")
        server.start(8765)
        // Set after start(), because it uses server.url().
        server.setSetting("demo", "CONFIG_proxy_url", server.url())
        server.setSetting("demo", "CONFIG_recommendation_match_mapping", """{"e:::connection":"cell"}""")
        RestStart.connectNetwork()
        RestStart.launch()
        var signedIn = false
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        var proxySignedIn = false
        ProxyAttendeeApi().authenticate("ada", "secret").subscribe { proxySignedIn = it }
        // Both sign-ins must have finished before the screen opens.
        assertTrue(RestStart.waitFor { signedIn && proxySignedIn })

        val main = RestStart.open(Nav(Uri.parse("/recommendations?source=proxy&obj_types=e&sub_type=s")))
        var text = ""
        // Waits for session 1's title (S-1, shown as "Opening") together with the reason of ada's
        // recommendation.
        val shown = RestStart.waitFor {
            val fragment = main.supportFragmentManager.fragments.filterIsInstance<MatchesFragment>().firstOrNull()
            text = RestStart.visibleText(fragment?.view)
            "Opening" in text && "Based on your interests" in text
        }
        assertTrue(text, shown)
        // "Workshop" is session 2, which is recommended only to bob, so it must not be listed for
        // ada.
        assertFalse(text, "Workshop" in text)
    }
}
