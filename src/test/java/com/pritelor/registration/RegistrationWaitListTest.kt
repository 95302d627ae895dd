/*
 * Builds a RegistrationUseCase over a repository whose remote service offers only WaitListing and
 * echoes every write, and whose local source holds no registrations. Because of that, each
 * returned status is what the use case itself computed. updateToNextValue must turn
 * WaitListAvailable into WaitListed and WaitListed into NotRegistered. confirmLeaving is read each
 * time the config is asked, so the second test can turn leave confirmation on after useCase is
 * built and check that joining still goes straight through.
 */
package com.pritelor.registration

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.registration.action.domain.RegistrationActionConfig
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.api.RegistrationStatus.NotRegistered
import com.pritelor.registration.api.RegistrationStatus.WaitListAvailable
import com.pritelor.registration.api.RegistrationStatus.WaitListed
import com.pritelor.registration.feature.data.RegistrationConflictChecker
import com.pritelor.registration.feature.data.RegistrationRepository
import com.pritelor.registration.feature.data.local.LocalRegistrationSource
import com.pritelor.registration.feature.data.model.Session
import com.pritelor.registration.feature.domain.RegistrationUseCase
import com.pritelor.registration.feature.semantics.DefaultRegistrationSemantics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With a registration service that keeps wait lists, a session's toggle joins and leaves its wait list. */
@RunWith(RobolectricTestRunner::class)
class RegistrationWaitListTest {

    /** Keeps wait lists and holds whatever status it is sent. */
    private val service = object : RegistrationService {
        // The only capability offered; the wait-list transitions below rely on it being present.
        override fun getCapabilities() = setOf(RegistrationService.Capability.WaitListing)
        override suspend fun get() = emptyList<Registration>()
        // Returning the argument unchanged means the status the test reads is exactly the one the
        // use case sent.
        override suspend fun set(registration: Registration) = registration
        // Conflicts resolve to the add side as given, so no conflict can block a change in these
        // tests.
        override suspend fun resolveConflicts(registrations: ConflictingRegistrations) = registrations.add
    }

    /** The device's copy: stores what it is given, holds no sessions. */
    private val local = object : LocalRegistrationSource {
        // null means the device has no earlier registration for the session, so only the passed-in
        // status drives the next value.
        override suspend fun get(objectIdentifier: ObjectIdentifier): Registration? = null
        override fun get(objectIdentifiers: Set<ObjectIdentifier>?): Flow<Flow<Registration>> = emptyFlow()
        override suspend fun set(registration: Registration) = registration
        override suspend fun set(registrations: List<Registration>, dropExisting: Boolean) = registrations
        override suspend fun getRegisteredIds() = emptyList<String>()
        override suspend fun getSessions(registrationId: String, registeredIds: List<String>) = emptyMap<String, Session>()
        override suspend fun getCorrectedRegistrations(registrations: List<Registration>) = registrations
        override suspend fun getPrivateAndLockedSessionObjects(ids: List<String>) = emptyList<ObjectIdentifier>()
    }

    /**
     * A var rather than a constant, because unregisterConfirmationEnabled reads it on each call;
     * changing it after construction still takes effect.
     */
    private var confirmLeaving = false

    private val useCase = RegistrationUseCase(
        RegistrationRepository(service, local, CoroutineScope(Dispatchers.Unconfined)),
        { true },
        RegistrationConflictChecker(),
        object : RegistrationActionConfig() {
            // Off here, whereas LeaveWaitListTest turns CONFIG_registration_local_conflict_lock on
            // end to end.
            override fun localConflictLock() = false
            override fun unregisterConfirmationEnabled() = confirmLeaving
        },
        DefaultRegistrationSemantics(),
        AnalyticsTrackUseCase({ emptyList() }, { false }),
    )

    private val session = ObjectIdentifier(ObjectType("session"), "1")

    @Test
    fun joinAndLeaveAWaitList() = runBlocking {
        // Worked case: the session starts as WaitListAvailable, and one toggle moves it to
        // WaitListed.
        assertEquals(WaitListed, useCase.updateToNextValue(Registration(session, WaitListAvailable)).status)
        // Toggling a WaitListed session leaves the list and gives NotRegistered, not
        // WaitListAvailable.
        assertEquals(NotRegistered, useCase.updateToNextValue(Registration(session, WaitListed)).status)
    }

    @Test
    fun joiningAWaitListAsksNoLeaveConfirmation() = runBlocking {
        confirmLeaving = true
        // With confirmation on, joining still returns WaitListed directly, because the
        // confirmation setting only matters when leaving.
        assertEquals(WaitListed, useCase.updateToNextValue(Registration(session, WaitListAvailable)).status)
    }
}
