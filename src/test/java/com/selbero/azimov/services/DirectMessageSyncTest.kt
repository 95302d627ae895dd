/*
 * Seeds two attendees, gives the signing-in attendee the instant messaging permission, and places
 * one message to her from the other attendee on the server. After signing in, the test writes a
 * reply to that sender, runs the direct message sync, and waits until both the local table and the
 * server hold two messages. Locally, sent is 1 for the reply and 0 for the received message.
 */
package com.selbero.azimov.services

import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.rest.RestStart
import com.selbero.azimov.model.userData.UserDataBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Direct messages: the attendee's message goes to the stand-in and the one waiting for her comes down. */
@RunWith(RobolectricTestRunner::class)
class DirectMessageSyncTest {

    private val server = RestStart.server().apply {
        addAttendee("demo", "ada", "secret", "Ada Lovelace")
        addAttendee("demo", "grace", "cobol", "Grace Hopper")
        grantPermission("demo", "ada", "attendee_messaging_instant")
        addDirectMessage("demo", "grace", "ada", "Coffee at ten?", "2030-06-01T08:00:00Z")
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Returns local messages as (sent, text) pairs in insert order. The test compares them as a
     * set, so the order of upload and download does not matter.
     */
    private fun messages(): List<Pair<Int, String>> =
        UserDataBase.getDb().rawQuery("SELECT sent, message FROM DirectMessages ORDER BY _id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getInt(0) to c.getString(1) else null }.toList()
        }

    @Test
    fun messagesRoundTrip() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        Product.getInstance().getAppComponent(AuthAppComponent::class.java).provider.get()
            .login("ada", "secret").subscribe({}, { throw AssertionError(it) })
        RestStart.waitFor { AttendeeApi.getInstance().isDBPresent }
        // The recipient id is read from the one seeded server message, so the reply goes to that
        // message's sender.
        val grace = server.directMessages()[0].getInt("sender_id")
        com.selbero.azimov.model.userData.DirectMessages.addDirectMessageSentFromUser(grace, "Yes, see you there")
        AttendeeMessagingApi.getInstance().syncDirectMessages(RestStart.context)
        RestStart.waitFor { messages().size == 2 && server.directMessages().size == 2 }
        assertEquals(setOf(1 to "Yes, see you there", 0 to "Coffee at ten?"), messages().toSet())
        // The server copy must carry the reply text and be addressed to the same id, with the
        // server's list as the failure message.
        assertTrue(server.directMessages().toString(), server.directMessages().any { it.getString("message") == "Yes, see you there" && it.getInt("recipient_id") == grace })
    }
}
