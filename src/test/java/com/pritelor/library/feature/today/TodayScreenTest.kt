package com.pritelor.library.feature.today

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.library.feature.today.view.TodayFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.ZonedDateTime

/**
 * From the program's start, /today opens the Today screen: a greeting of the time of day and, for
 * an attendee not signed in, the carousel's sign-in card.
 */
@RunWith(RobolectricTestRunner::class)
class TodayScreenTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        RestStart.connectNetwork()
        server = RestStart.server()
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun todayLinkOpensGreetingAndSignInCard() {
        RestStart.launch()
        val atOpen = greeting()
        val main = RestStart.open(Nav(Uri.parse("/today")))
        var fragment: TodayFragment? = null
        val shown = RestStart.waitFor {
            fragment = main.supportFragmentManager.fragments.filterIsInstance<TodayFragment>().firstOrNull()
            val texts = texts(fragment?.view)
            (atOpen in texts || greeting() in texts) && "Login card header" in texts
        }
        assertTrue("fragment: $fragment, shown: " + texts(fragment?.view), shown)
    }

    /** The greeting for the hour of the clock the app reads (ZonedDateTime.now()): 5-11 morning, 12-17 afternoon, else evening. */
    private fun greeting() = "Good " + when (ZonedDateTime.now().hour) { in 5..11 -> "morning"; in 12..17 -> "afternoon"; else -> "evening" }

    /** The texts of the text views under [view]. */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
