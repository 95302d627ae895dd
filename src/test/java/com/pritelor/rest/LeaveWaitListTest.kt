/*
 * Seeds two overlapping sessions, 5 from 9:00 to 10:00 and 6 from 9:30 to 10:30. Each gets an
 * original serial S-n and the same registration requirement, and S-5 gets no seats. Once the
 * server is running, settings point the proxy at the server itself and turn on the registrations
 * endpoint and the local conflict lock. Both sign-ins must finish before anything else. Each tap
 * runs the session's registration action once. The third tap, the second on session 5, must
 * succeed and leave the server holding Cancelled for ada on S-5.
 */
package com.pritelor.rest

import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.proxy.auth.ProxyAttendeeApi
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.RegistrationActionType
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.api.RegistrationStatus
import com.selbero.azimov.services.AttendeeApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * From the program's start, with the local conflict lock on: an attendee wait-listed for a full
 * session registers for another at the same time, then leaves the wait list.
 */
@RunWith(RobolectricTestRunner::class)
class LeaveWaitListTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun leaveAWaitListBesideARegistrationAtTheSameTime() {
        server.addAttendee("demo", "ada", "secret", "Ada")
        server.addSession("demo", 5, "Full workshop", "2030-06-01T09:00:00Z", "2030-06-01T10:00:00Z", false)
        server.addSession("demo", 6, "Talk", "2030-06-01T09:30:00Z", "2030-06-01T10:30:00Z", false)
        // The session serials are Longs here, while tap() and the server's records use the string
        // forms "5" and "S-5".
        for (serial in listOf(5L, 6L)) {
            server.setOriginalSerial("demo", serial, "S-$serial")
            server.setRegistrationRequirement("demo", serial, 1)
        }
        // Zero seats make session 5 full, so its first tap can only put ada on the wait list.
        server.setSessionSeats("demo", "S-5", 0)
        server.start(8765)
        server.setSetting("demo", "CONFIG_proxy_url", server.url())
        server.setSetting("demo", "CONFIG_proxy_use_registrations_endpoint", "true")
        server.setSetting("demo", "CONFIG_registration_local_conflict_lock", "true")
        RestStart.connectNetwork()
        RestStart.launch()
        var signedIn = false
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        var proxySignedIn = false
        // authenticate emits a Boolean and proxySignedIn takes it as is, so a false result keeps
        // waitFor polling until its 20 s run out.
        ProxyAttendeeApi().authenticate("ada", "secret").subscribe { proxySignedIn = it }
        assertTrue(RestStart.waitFor { signedIn && proxySignedIn })

        fun tap(serial: String) = RestStart.invoke(RegistrationActionType, ObjectIdentifier(ObjectType("session"), serial))
            as RegistrationActionModel
        // First tap on the full session gives WaitListed.
        assertEquals(RegistrationStatus.WaitListed, tap("5").registration.status)
        // Session 6 overlaps session 5, yet registering for it still gives Registered while
        // session 5 is only wait-listed.
        assertEquals(RegistrationStatus.Registered, tap("6").registration.status)

        // Tapping session 5 again leaves its wait list. With the lock on, this must not be blocked
        // by the overlapping registration for session 6.
        val left = tap("5")
        assertTrue(left.state.toString(), left.state is RegistrationActionState.Success)
        assertEquals(RegistrationStatus.NotRegistered, left.registration.status)
        // The server side must show the S-5 record as Cancelled, not merely the app's local
        // status.
        assertEquals("Cancelled", server.registrationStatus("demo", "ada", "S-5"))
    }
}
