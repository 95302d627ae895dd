/*
 * Drives a tag's attendee list end to end: the server is seeded with three attendees, two of whom
 * share one tag. The app signs in, opens the tag screen for attendee 1001 and clicks that tag's
 * row. The next activity must list both tagged attendees. The qualifiers are then switched to
 * landscape, and the turn helper recreates that activity through its Robolectric controller so the
 * list can be checked again. The server is shut down after each test.
 */
package com.selbero.azimov.fragments

import android.app.Activity
import android.widget.ListView
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowChoreographer

/** Signed in, a tag of an attendee's tags (/tags) lists its attendees (/tags_list), and still lists them after the phone is turned. */
@RunWith(RobolectricTestRunner::class)
class TagAttendeesTurnedTest {

    private val server = RestStart.server().apply {
        addAttendee("demo", "ada", "secret", "Ada Lovelace")
        addAttendee("demo", "grace", "cobol", "Grace Hopper")   // attendee 1001
        addAttendee("demo", "alan", "enigma", "Alan Turing")
        addAttendeeTag("demo", "grace", "compilers")
        addAttendeeTag("demo", "alan", "compilers")
    }

    @After
    fun tearDown() = server.shutdown()

    private fun shows(activity: Activity, vararg texts: String): Boolean {
        val root = activity.window.decorView
        // Polls through waitFor until every given text appears in the window's visible text, so
        // one missing name makes the result false.
        return RestStart.waitFor { texts.all { it in RestStart.visibleText(root) } }
    }

    /** Turns the phone: the activity is recreated from its saved state, as Android does; gives the new one. */
    private fun turn(activity: Activity): Activity {
        // Reads the private controller field of the activity's shadow by reflection, because
        // recreate lives on the ActivityController that built the activity.
        val controller = ShadowActivity::class.java.getDeclaredField("controller").apply { isAccessible = true }
            .get(Shadow.extract<ShadowActivity>(activity)) as ActivityController<*>
        // its new window attaches at its first frame, which RestStart's paused frames would hold back
        ShadowChoreographer.setPaused(false)
        controller.recreate()
        // Frames are paused again after the recreate, so the rest of the test runs with the same
        // frame handling as before the turn.
        ShadowChoreographer.setPaused(true)
        // After recreate, get() gives the new activity, not the one passed in.
        return controller.get()
    }

    @Test
    fun tagListKeepsItsAttendeesWhenThePhoneIsTurned() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        var signedIn = false
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        // Needs both the login callback and isDBPresent. assertTrue fails the test if waitFor
        // gives up before both hold.
        assertTrue(RestStart.waitFor { signedIn && AttendeeApi.getInstance().isDBPresent })

        // The serial names the attendee whose tags are shown, so the tag list holds the one tag
        // added for that attendee.
        val tags = RestStart.open(Nav("/tags").apply { setSerial("1001") })
        assertTrue(RestStart.visibleText(tags.window.decorView), shows(tags, "compilers"))
        val list = tags.findViewById<ListView>(android.R.id.list)!!
        // Matches the tag followed by a newline, so a longer tag starting with the same word is
        // not taken. The index counts only the rows on screen.
        val index = (0 until list.childCount).first { "compilers\n" in RestStart.visibleText(list.getChildAt(it)) }
        val row = list.getChildAt(index)
        // If the row itself handles no click, the list's item click is used. The adapter position
        // is firstVisiblePosition plus the child index, e.g. child 2 with position 5 at the top
        // gives position 7.
        if (!row.performClick()) list.performItemClick(row, list.firstVisiblePosition + index, list.adapter.getItemId(list.firstVisiblePosition + index))
        val attendees = RestStart.next()
        assertTrue(RestStart.visibleText(attendees.window.decorView), shows(attendees, "Grace Hopper", "Alan Turing"))

        // The qualifiers change before the recreate, so the new activity is built in landscape.
        RuntimeEnvironment.setQualifiers("+land")
        val turned = turn(attendees)
        assertTrue("after turning: " + RestStart.visibleText(turned.window.decorView), shows(turned, "Grace Hopper", "Alan Turing"))
    }
}
