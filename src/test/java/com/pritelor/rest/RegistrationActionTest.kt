/*
 * Seeds ada and gives RestStart's session 1 the original serial S-1 and a registration
 * requirement, then starts the server. It points the proxy URL at the server and turns on the
 * registrations endpoint before connecting the network and launching the app. Both the AttendeeApi
 * login and the ProxyAttendeeApi authentication must finish. A single run of the registration
 * action on session 1 must then end in Success with status Registered, and the server must hold
 * "Registered" for ada on S-1.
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

/** From the program's start, an attendee signed in at the event and the proxy registers for a session. */
@RunWith(RobolectricTestRunner::class)
class RegistrationActionTest {

    private val server: EventBackendServer = RestStart.server()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun registerForASession() {
        server.addAttendee("demo", "ada", "secret", "Ada")
        // Session 1 is the "Opening" session seeded by RestStart.server(); S-1 is the key the
        // server's registration record is read under at the end.
        server.setOriginalSerial("demo", 1, "S-1")
        server.setRegistrationRequirement("demo", 1, 1)
        server.start(8765)
        server.setSetting("demo", "CONFIG_proxy_url", server.url())
        server.setSetting("demo", "CONFIG_proxy_use_registrations_endpoint", "true")
        RestStart.connectNetwork()
        RestStart.launch()
        var signedIn = false
        AttendeeApi.getInstance().login("ada", "secret").subscribe({ signedIn = true }, { throw AssertionError(it) })
        var proxySignedIn = false
        ProxyAttendeeApi().authenticate("ada", "secret").subscribe { proxySignedIn = it }
        // Both flags must be true before invoking, because the action is run only after both
        // sign-ins.
        assertTrue(RestStart.waitFor { signedIn && proxySignedIn })

        // invoke returns the last state the action emitted; the cast is needed because invoke's
        // declared type is ActionModel.
        val action = RestStart.invoke(RegistrationActionType, ObjectIdentifier(ObjectType("session"), "1"))
            as RegistrationActionModel
        // The state's text is the failure message, which shows the error state if registration did
        // not succeed.
        assertTrue(action.state.toString(), action.state is RegistrationActionState.Success)
        assertEquals(RegistrationStatus.Registered, action.registration.status)
        assertEquals("Registered", server.registrationStatus("demo", "ada", "S-1"))
    }
}
