package com.pritelor.library.feature.schedule

import android.net.Uri
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.library.feature.schedule.view.SessionsFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.R
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The filtered sessions list, opened by its path (/sessions) as the app's links open it, lists the
 * sessions of the schedule database the stand-in serves, under their day.
 */
@RunWith(RobolectricTestRunner::class)
class SessionsScreenTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun sessionsScreenListsTheSessions() {
        server.start(8765)
        RestStart.launch()
        // as the map's "more sessions" link opens it
        val main = RestStart.open(Nav(Uri.parse("/sessions?title=Talks")))

        var text = ""
        // the schedule database is downloaded and opened first: slow on a loaded machine
        val deadline = System.currentTimeMillis() + 90_000
        while (!text.contains("Opening") && System.currentTimeMillis() < deadline) {
            RestStart.idle()
            val screen = main.supportFragmentManager.findFragmentById(R.id.nav_activity_content) as? SessionsFragment
            text = RestStart.visibleText(screen?.view)
        }
        assertTrue(text, text.contains("Opening") && text.contains("June 1"))
    }
}
