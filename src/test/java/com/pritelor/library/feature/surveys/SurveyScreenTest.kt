/*
 * Checks that the surveys screen shows an event survey built from schedule database rows. setUp
 * adds an attendee, one survey and three items, one of which is inactive, then starts the server.
 * The test signs in first and only then opens /surveys. It waits for the Submit button's text in
 * the SurveyFragment before checking the titles and options, and checks that the inactive item is
 * absent.
 */
package com.pritelor.library.feature.surveys

import android.content.ContentValues
import android.net.Uri
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.library.feature.surveys.view.SurveyFragment
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, a signed-in attendee opens /surveys: the event's survey from the
 * schedule database is listed with its questions, its options and its submit button.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyScreenTest {

    private lateinit var server: EventBackendServer

    @Before
    fun setUp() {
        // Connects the network before the rows are added and the server is started.
        RestStart.connectNetwork()
        server = RestStart.server()
        // Adds the attendee that the test signs in as.
        server.addAttendee("demo", "ada", "secret", "Ada")
        // Survey s1 is of type "event" with link_type "all", visible and active.
        server.addScheduleRow("demo", "survey", SURVEY_SQL, ContentValues().apply {
            put("id", "s1"); put("title", "Your feedback"); put("type", "event"); put("link_type", "all")
            put("version", "1"); put("visible", 1); put("active", 1)
        })
        item("q1", 0, "text", "What did you like?", null)
        // The single-select item's data JSON lists two options, whose texts Yes and No must both
        // show.
        item("q2", 1, "single_select", "Would you come again?", """{"options":[{"id":"yes","text":"Yes"},{"id":"no","text":"No"}]}""")
        // Active is 0, so this question must not be listed.
        item("q3", 2, "text", "An old question", null, active = 0)
        // Started after all rows exist.
        server.start(8765)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun surveysLinkShowsTheEventSurveyWithItsQuestions() {
        RestStart.launch()
        var signedIn = false
        // The screen is opened only after this login succeeds; a login error is rethrown as an
        // AssertionError.
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        assertTrue(RestStart.waitFor { signedIn })

        val main = RestStart.open(Nav(Uri.parse("/surveys")))
        var text = ""
        // The submit button's text marks the survey as fully shown.
        val shown = RestStart.waitFor {
            val fragment = main.supportFragmentManager.fragments.filterIsInstance<SurveyFragment>().firstOrNull()
            text = RestStart.visibleText(fragment?.view)
            "Submit" in text
        }
        assertTrue(text, shown)
        // Each expected string is asserted separately, so a failure names the missing one.
        for (expected in listOf("Your feedback", "What did you like?", "Would you come again?", "Yes", "No")) {
            assertTrue("$expected in $text", expected in text)
        }
        assertTrue(text, "An old question" !in text)
    }

    /**
     * Adds one survey_item row to survey s1. A null data value is stored as SQL NULL.
     */
    private fun item(id: String, position: Int, type: String, title: String, data: String?, active: Int = 1) {
        server.addScheduleRow("demo", "survey_item", ITEM_SQL, ContentValues().apply {
            put("id", id); put("survey_id", "s1"); put("type", type); put("title", title)
            put("position", position); put("active", active); put("data", data)
        })
    }

    /**
     * Schemas for the two tables. A survey_item row is keyed by survey_id and id together.
     */
    private companion object {
        const val SURVEY_SQL = "CREATE TABLE survey (id TEXT PRIMARY KEY, title TEXT, type TEXT, link_type TEXT," +
            " link_parent TEXT, version TEXT, visible INTEGER, active INTEGER)"
        const val ITEM_SQL = "CREATE TABLE survey_item (id TEXT, survey_id TEXT, type TEXT, title TEXT, external_id TEXT," +
            " position INTEGER, active INTEGER, data TEXT, PRIMARY KEY (survey_id, id))"
    }
}
