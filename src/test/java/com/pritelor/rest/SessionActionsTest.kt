/*
 * Marks an interest in a session through the app's action entry point against a local event
 * backend, then reads the user's active events to see the session among them. setUp runs first for
 * the test and does three things. It makes WorkManager run enqueued work at once on the calling
 * thread, it brings the network up, and it grants the notification permission. As a result, work
 * the action enqueues has already run when the assertion reads the favorites.
 */
package com.pritelor.rest

import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.interests.action.InterestActionType
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.model.userData.EventFavorites
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The actions on a session, from the program's start: mark an interest. */
@RunWith(RobolectricTestRunner::class)
class SessionActionsTest {

    private val server: EventBackendServer = RestStart.server()

    @Before
    fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RestStart.context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        RestStart.connectNetwork()
        shadowOf(RestStart.context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * The type comes from an Event's canonical type rather than a literal string. Kotlin
     * initialises this property when the class is constructed, so it is ready before the test
     * method runs even though it is declared after setUp.
     */
    private val session = ObjectIdentifier(ObjectType(Event(1).canonicalType()), "1")

    @Test
    fun markAnInterest() {
        server.start(8765)
        RestStart.launch()
        RestStart.invoke(InterestActionType, session)
        // The identifier's text "1" is expected to come back as serial 1L. If it does not, the
        // failure message lists every serial found.
        val serials = EventFavorites.getActiveEvents().map { it.serial() }
        assertTrue(serials.toString(), 1L in serials)
    }
}
