/*
 * Drives the category and tag screens end to end against a server seeded with three attendees, two
 * categories and three tags. The server is filled when the test class is built, started inside the
 * test and shut down after it. The test signs in through AttendeeApi and waits for the attendee
 * database before it opens any screen. Each screen is checked with shows, which waits on visible
 * text, and tap, which clicks a list row; the screen a tap opens is taken from RestStart.next.
 */
package com.selbero.azimov.fragments

import android.app.Activity
import android.widget.ListView
import com.pritelor.rest.RestStart
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Signed in, from the program's start: /attendee_category lists the attendee categories and a category opens its
 * attendees (/attendee_list); an attendee's tags (/tags), a tag opening its attendees (/tags_list), and the tag
 * picker (/tags_selection).
 */
@RunWith(RobolectricTestRunner::class)
class AttendeeCategoriesAndTagsTest {

    /**
     * Category 1 holds two attendees and category 2 holds the third. The tag compilers is on the
     * same two, so opening either one must list exactly those two and leave out the third.
     */
    private val server = RestStart.server().apply {
        addAttendee("demo", "ada", "secret", "Ada Lovelace")
        addAttendee("demo", "grace", "cobol", "Grace Hopper")   // attendee 1001
        addAttendee("demo", "alan", "enigma", "Alan Turing")
        addAttendeeCategory("demo", 1, "Speakers")
        addAttendeeCategory("demo", 2, "Sponsors")
        linkAttendeeToCategory("demo", "grace", 1)
        linkAttendeeToCategory("demo", "alan", 1)
        linkAttendeeToCategory("demo", "ada", 2)
        addAttendeeTag("demo", "grace", "compilers")
        addAttendeeTag("demo", "grace", "navy")
        addAttendeeTag("demo", "alan", "compilers")
    }

    @After
    fun tearDown() = server.shutdown()

    /** Waits until the screen shows every text; gives what it shows. */
    private fun shows(activity: Activity, vararg texts: String): String {
        val root = activity.window.decorView
        // The visible text is the assertion message, so a timeout reports everything on screen.
        // The text is read once more after the wait and returned, so callers can check what must
        // be absent.
        assertTrue(RestStart.visibleText(root), RestStart.waitFor { texts.all { it in RestStart.visibleText(root) } })
        return RestStart.visibleText(root)
    }

    /** Taps the list's row that shows the text. */
    private fun tap(activity: Activity, text: String) {
        val list = activity.findViewById<ListView>(android.R.id.list)!!
        // A row matches only when the text is followed by a line break in its visible text. first
        // throws if no child matches. Indexes count visible children only, so the adapter position
        // adds firstVisiblePosition.
        val index = (0 until list.childCount).first { "$text\n" in RestStart.visibleText(list.getChildAt(it)) }
        val position = list.firstVisiblePosition + index
        val row = list.getChildAt(index)
        // If the row view does not handle the click itself, the click goes through the ListView's
        // item click path, with the adapter's id for that position.
        if (!row.performClick()) list.performItemClick(row, position, list.adapter.getItemId(position))
    }

    @Test
    fun categoriesAndTagsShowTheirAttendees() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        var signedIn = false
        // signedIn is set only on success, and an error is rethrown inside the subscription. The
        // wait below needs both the flag and isDBPresent.
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        assertTrue(RestStart.waitFor { signedIn && AttendeeApi.getInstance().isDBPresent })

        val categories = RestStart.open("/attendee_category")
        shows(categories, "Speakers", "Sponsors")
        tap(categories, "Speakers")
        assertFalse(shows(RestStart.next(), "Grace Hopper", "Alan Turing").contains("Ada Lovelace"))

        // The tags screen gets its attendee from the Nav's serial; 1001 is the attendee marked in
        // the server setup.
        val tags = RestStart.open(Nav("/tags").apply { setSerial("1001") })
        shows(tags, "compilers", "navy")
        tap(tags, "compilers")
        assertFalse(shows(RestStart.next(), "Grace Hopper", "Alan Turing").contains("Ada Lovelace"))

        // For the same attendee the picker only has to show both tags; nothing is tapped.
        shows(RestStart.open(Nav("/tags_selection").apply { setSerial("1001") }), "compilers", "navy")
    }
}
