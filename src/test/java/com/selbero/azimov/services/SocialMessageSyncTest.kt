package com.selbero.azimov.services

import com.pritelor.rest.RestStart
import com.selbero.azimov.model.SocialMessage
import java.util.Date
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A social-network post goes to the stand-in's stream and comes back in the stream the app downloads. */
@RunWith(RobolectricTestRunner::class)
class SocialMessageSyncTest {

    private val server = RestStart.server().apply { setSetting("demo", "CONFIG_allow_invalid_attendees", "1") }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun postComesBackInTheStream() {
        server.start(8765)
        RestStart.launch()
        val uuid = UUID.randomUUID().toString()
        SocialMessageApi.getInstance().postMessage(SocialMessage(uuid, null, null, Date(), 0, 0, null, null,
            "See you at the keynote", null, null, false, emptyList(), true, null))
        // the stream is downloaded again until the post, sent on its own thread, is in it
        var stream: List<SocialMessage> = emptyList()
        var asking = false
        val found = RestStart.waitFor {
            if (!asking) {
                asking = true
                SocialMessageApi.getInstance().getMessagesFromWeb({ stream = it; asking = false }, null, null)
            }
            stream.any { it.uuid == uuid && it.message == "See you at the keynote" }
        }
        assertTrue(stream.toString(), found)
    }

}
