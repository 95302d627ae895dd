/*
 * Seeds one attendee and a note on event 2 on the server, signs in, saves a note on event 1
 * locally, and runs syncNotes from the app component. It then waits until the event 2 note is
 * stored locally with its text. It also checks that a post to a note/sync path carried the local
 * note and that nothing is left unsynchronised.
 */
package com.selbero.azimov.services

import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.rest.RestStart
import com.selbero.azimov.model.userData.NoteFavorites
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The notes sync posts the note written here and brings down the one written on another device. */
@RunWith(RobolectricTestRunner::class)
class NoteSyncTest {

    private val server = RestStart.server().apply {
        addAttendee("demo", "ada", "secret", "Ada Lovelace")
        addNote("event", 2, "Ask about the engine", "2030-05-20T08:00:00Z")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun notesRoundTrip() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        var signedIn = false
        Product.getInstance().getAppComponent(AuthAppComponent::class.java).provider.get()
            .login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        RestStart.waitFor { signedIn }
        // The local note is on event 1, a different object from the server's note on event 2, so
        // the upload and download can be told apart.
        NoteFavorites.saveEditedNote("event", 1, "Bring slides", 0f)
        Product.getInstance().getAppComponent(NoteSyncApi::class.java).syncNotes()
        // Only the download is polled for. The post and the unsynchronised count are checked right
        // after, without waiting.
        assertTrue(RestStart.waitFor { NoteFavorites.loadNote("event", 2) != null })
        assertEquals("Ask about the engine", NoteFavorites.loadNote("event", 2)!!.text)
        assertTrue(server.posted().any { it.path.contains("note/sync") && it.body.contains("Bring slides") })
        NoteFavorites.getUnSynchronised().use { assertEquals(0, it.count) }
    }
}
