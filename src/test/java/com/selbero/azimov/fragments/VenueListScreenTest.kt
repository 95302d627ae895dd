/*
 * Seeds one venue, launches the app, opens /venues and polls until the venue's name is in the
 * visible text. The whole visible text is the assertion message, so a failing run shows what the
 * screen held.
 */
package com.selbero.azimov.fragments

import com.pritelor.rest.RestStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** From the main screen, /venues (registered by Nav) lists the venues of the schedule database. */
@RunWith(RobolectricTestRunner::class)
class VenueListScreenTest {

    private val server = RestStart.server().apply { addVenue("demo", 7, "Hall A", "Main Street 1") }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun venuesScreenListsTheVenues() {
        server.start(8765)
        RestStart.launch()
        val root = RestStart.open("/venues").window.decorView
        assertTrue(RestStart.visibleText(root), RestStart.waitFor { RestStart.visibleText(root).contains("Hall A") })
    }
}
