/*
 * Checks the survey answer path from local save to upload and back. The server holds only the
 * event. The test sets the event code, waits until the repository's local answers emit, saves two
 * answers in order, and reads them back. It submits the answers and checks both the server's
 * record and the returned copy, which must be marked submitted.
 */
package com.pritelor.library.feature.surveys

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.surveys.data.LinkedObject
import com.pritelor.library.feature.surveys.data.answer.AnswerResult
import com.pritelor.library.feature.surveys.data.answer.NumberAnswer
import com.pritelor.library.feature.surveys.data.answer.SaveAnswerResult
import com.pritelor.library.feature.surveys.data.answer.StringAnswer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * A survey answered on the device and submitted: the answers reach the survey service (the event-server
 * stand-in) and come back marked as submitted in the device's copy.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyAnswerUploadTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        // Keeps the server's files in a "server" folder under the app's cache directory.
        server = EventBackendServer(File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "server"))
        server.addEvent("demo", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun aSubmittedAnswerIsUploadedAndKeptAsSubmitted() {
        // the event the app runs for, as the start chooses it
        Product.getInstance().get(AppInfoProvider::class).setEventCode("demo")
        // Every call below goes through this one repository.
        val answers = Product.getInstance().get(SurveysAppComponent::class).answerRepository
        // The answers are linked to object 42 of type "event".
        val session = listOf(LinkedObject("event", "42"))
        // the user database reaches the answers' store on a background thread
        val deadline = System.currentTimeMillis() + 10_000
        // toList gathers all emissions, so the loop ends once the stream emits at least one
        // result, or after 10 seconds; it does not fail on timeout.
        while (answers.getLocalAnswers("s1", session).toList().blockingGet().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
        // concatWith starts the second save only after the first completes, and toList gathers
        // both results.
        val saved = answers.saveAnswer("s1", session, NumberAnswer("rating", null, 4))
            .concatWith(answers.saveAnswer("s1", session, StringAnswer("comment", null, "Great talk")))
            .toList().blockingGet()
        // There must be exactly two results, each a Success.
        assertTrue(saved.toString(), saved.size == 2 && saved.all { it is SaveAnswerResult.Success })
        // The cast throws if the read is not a Success.
        val local = answers.getLocalAnswers("s1", session).blockingFirst() as AnswerResult.Success

        // blockingLast waits up to 20 seconds and keeps the final emission.
        val result = answers.submitAnswers(local.surveyAnswers).timeout(20, TimeUnit.SECONDS).blockingLast()

        assertTrue(result.toString(), result is AnswerResult.Success)
        val uploaded = server.surveys().answers("demo")
        // Both answers are expected in a single upload for event "demo".
        assertEquals(uploaded.toString(), 1, uploaded.size)
        assertEquals("s1", uploaded[0].getString("surveyId"))
        // Maps each uploaded surveyItemId to its value, for example "rating" to 4.
        val values = (0 until uploaded[0].getJSONArray("answers").length())
            .map { uploaded[0].getJSONArray("answers").getJSONObject(it) }
            .associate { it.getString("surveyItemId") to it.get("value") }
        assertEquals(mapOf("rating" to 4, "comment" to "Great talk"), values)
        // single throws unless exactly one survey's answers come back.
        val after = (result as AnswerResult.Success).surveyAnswers.single()
        assertTrue(after.toString(), after.isSubmitted)
        // Compared as sets, so the order of the answers does not matter.
        assertEquals(setOf(NumberAnswer("rating", null, 4), StringAnswer("comment", null, "Great talk")), after.answers.toSet())
    }
}
