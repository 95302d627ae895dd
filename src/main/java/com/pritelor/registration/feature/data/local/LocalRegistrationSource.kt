package com.pritelor.registration.feature.data.local

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.registration.api.Registration
import com.pritelor.registration.feature.data.model.Session
import kotlinx.coroutines.flow.Flow

/**
 * The registrations kept on the device, and the sessions they are for.
 */
interface LocalRegistrationSource {

    suspend operator fun get(objectIdentifier: ObjectIdentifier): Registration?

    /**
     * The registrations of [objectIdentifiers] (all when null), a new inner flow each time the
     * databases change.
     */
    operator fun get(objectIdentifiers: Set<ObjectIdentifier>?): Flow<Flow<Registration>>

    suspend fun set(registration: Registration): Registration

    /**
     * Stores [registrations], first dropping all stored ones when [dropExisting].
     */
    suspend fun set(registrations: List<Registration>, dropExisting: Boolean): List<Registration>

    suspend fun getRegisteredIds(): List<String>

    /**
     * Session [registrationId] and the sessions of [registeredIds], by id.
     */
    suspend fun getSessions(registrationId: String, registeredIds: List<String>): Map<String, Session>

    /**
     * [registrations] with their object types corrected to the schedule's (private or locked
     * sessions).
     */
    suspend fun getCorrectedRegistrations(registrations: List<Registration>): List<Registration>

    suspend fun getPrivateAndLockedSessionObjects(ids: List<String>): List<ObjectIdentifier>
}
