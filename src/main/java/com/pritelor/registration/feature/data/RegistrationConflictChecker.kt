package com.pritelor.registration.feature.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.feature.data.model.Session

/**
 * Finds the registered sessions that overlap in time with the one being registered to.
 */
open class RegistrationConflictChecker {

    /**
     * The registrations of the sessions in [sessions] (by id, including the one of [registration])
     * whose times overlap [registration]'s session; sessions that allow double booking never
     * clash.
     */
    open fun getConflictingRegistrations(
        registration: Registration,
        sessions: Map<String, Session>
    ): List<Registration> {
        val target = sessions[registration.objectIdentifier.id] ?: return emptyList()
        if (target.doubleBookable) return emptyList()
        return sessions.values
            .filter { it.id != target.id && !it.doubleBookable }
            .filter { it.startTime < target.endTime && target.startTime < it.endTime }
            .map { Registration(ObjectIdentifier(ObjectType(SESSION_TYPE), it.id), RegistrationStatus.Registered) }
    }

    private companion object {
        const val SESSION_TYPE = "session"
    }
}
