/*
 * Checks that the search results screen lists only the sessions whose names match the query. setUp
 * connects the network and adds three sessions, two of which contain "talk", then starts the
 * server. The test launches the app and opens the search path. It then polls the results
 * fragment's text until both matching names appear, and checks that Keynote is absent.
 */
package com.pritelor.library.feature.schedule

import android.net.Uri
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.rest.RestStart
import com.pritelor.screen.search.results.EventSearchResultsFragmentMvi
import com.selbero.azimov.pojo.Nav
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, /search_results?search_query=talk shows the session search's results
 * (its view model over the event's schedule database, the schedule's rows): the sessions named by
 * the query, not the others.
 */
@RunWith(RobolectricTestRunner::class)
class SessionSearchTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        // Connects the network before the server is set up and started.
        RestStart.connectNetwork()
        server = RestStart.server()
        server.addSession("demo", 2, "Keynote", "2030-06-01T10:00:00Z", "2030-06-01T11:00:00Z", false)
        server.addSession("demo", 3, "Opening talk", "2030-06-01T11:00:00Z", "2030-06-01T12:00:00Z", false)
        server.addSession("demo", 4, "Closing talk", "2030-06-03T16:00:00Z", "2030-06-03T17:00:00Z", false)
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun aQueryListsTheMatchingSessions() {
        RestStart.launch()
        // The query "talk" is passed in the path's search_query parameter.
        val main = RestStart.open(Nav(Uri.parse("/search_results?search_query=talk")))
        var shown = ""
        val found = RestStart.waitFor {
            // Looked up on each poll because the fragment may be added late.
            val fragment = main.supportFragmentManager.fragments.filterIsInstance<EventSearchResultsFragmentMvi>().firstOrNull()
            shown = RestStart.visibleText(fragment?.view)
            "Opening talk" in shown && "Closing talk" in shown
        }
        // The message shows the text as last read, whether the wait failed or Keynote showed up.
        assertTrue("shown: $shown", found && "Keynote" !in shown)
    }
}
