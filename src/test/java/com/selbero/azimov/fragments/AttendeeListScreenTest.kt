/*
 * Checks that signing in through the auth component's provider brings down the attendee database,
 * and that /attendees then shows a seeded attendee.
 */
package com.selbero.azimov.fragments

import com.pritelor.auth.AuthAppComponent
import com.pritelor.core.model.Product
import com.pritelor.rest.RestStart
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Once signed in, the attendee database comes from the stand-in and /attendees lists the event's attendees. */
@RunWith(RobolectricTestRunner::class)
class AttendeeListScreenTest {

    private val server = RestStart.server().apply {
        addAttendee("demo", "ada", "secret", "Ada Lovelace")
        addAttendee("demo", "grace", "cobol", "Grace Hopper")
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun attendeesScreenListsTheAttendees() {
        server.start(8765)
        RestStart.connectNetwork()
        RestStart.launch()
        // Sign-in goes through the component that Product registers, not through AttendeeApi. A
        // failure is rethrown as an assertion error.
        Product.getInstance().getAppComponent(AuthAppComponent::class.java).provider.get()
            .login("ada", "secret").subscribe({}, { throw AssertionError(it) })
        // This wait is not asserted: a timeout falls through to the list check, whose message is
        // the visible text.
        RestStart.waitFor { AttendeeApi.getInstance().isDBPresent }
        val root = RestStart.open("/attendees").window.decorView
        assertTrue(RestStart.visibleText(root), RestStart.waitFor { RestStart.visibleText(root).contains("Grace Hopper") })
    }
}
