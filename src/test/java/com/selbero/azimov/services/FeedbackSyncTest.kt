/*
 * Saves one feedback answer locally without signing in, runs the feedback sync, and checks three
 * things: the callback, the items posted to /v2/feedback/sync/, and that no unsynchronised answers
 * remain.
 */
package com.selbero.azimov.services

import com.pritelor.rest.RestStart
import com.selbero.azimov.model.userData.FeedbackAnswers
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A feedback answer given in the app goes to the stand-in by the feedback sync and is then kept as synchronised. */
@RunWith(RobolectricTestRunner::class)
class FeedbackSyncTest {

    private val server = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun answerRoundTrips() {
        server.start(8765)
        RestStart.launch()
        // Object 1, question 5 and value 4 are what the assertion below looks for in the posted
        // JSON.
        FeedbackAnswers.saveAnswer("1", "e", 5, 2, JSONArray("[\"4\"]"), null, false)
        var result: Boolean? = null
        FeedbackSyncApi.getInstance().sync { result = it }
        RestStart.waitFor { result != null }
        assertEquals(true, result)
        // Collects feedback items from every post to that path, so the answer is found whichever
        // request carried it.
        val sent = server.posted().filter { it.path == "/v2/feedback/sync/" }
            .flatMap { posted -> JSONObject(posted.body).getJSONArray("feedback").let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
        assertTrue(sent.toString(), sent.any { it.getString("object_id") == "1" && it.getString("question_id") == "5" && it.getJSONArray("values").getString(0) == "4" })
        // An empty unsynchronised cursor shows the answer was marked as sent after the sync.
        FeedbackAnswers.getUnSynchronizedItemsCursor().use { assertEquals(0, it.count) }
    }
}
