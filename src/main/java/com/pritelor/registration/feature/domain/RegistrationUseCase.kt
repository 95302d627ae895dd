/*
 * Turns one action on a registration into its next status and writes it through the repository,
 * after checks for authentication, session conflicts and unregistration confirmation.
 * updateToNextValue is the main path: it serializes callers with a shared one-permit semaphore,
 * picks the next status, may run a conflict check, and throws instead of writing when a check
 * fails. The thrown exceptions carry the registration or a proposed conflict set, which
 * updateConflictingValues and updateUnregisterConfirmed accept for writing. A companion actor
 * keeps one lock flag shared by every instance, reached only through the deprecated lock and
 * unlock methods.
 */
package com.pritelor.registration.feature.domain

import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.registration.action.domain.RegistrationActionConfig
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictRegistrationException
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationService.Capability.Authenticated
import com.pritelor.registration.api.RegistrationService.Capability.ConflictResolution
import com.pritelor.registration.api.RegistrationService.Capability.WaitListing
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.api.ResolveConflictRegistrationException
import com.pritelor.registration.api.UnregistrationConfirmationException
import com.pritelor.registration.feature.data.RegistrationConflictChecker
import com.pritelor.registration.feature.data.RegistrationRepository
import com.pritelor.reminders.feature.data.asDataObject
import com.pritelor.registration.feature.semantics.RegistrationSemantics
import com.selbero.azimov.model.DataObject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.sync.Semaphore

/**
 * Handles the possible results of a universal registration list action
 */
open class RegistrationUseCase(
    private val registrationRepository: RegistrationRepository,
    private val authenticated: () -> Boolean,
    private val conflictChecker: RegistrationConflictChecker,
    private val config: RegistrationActionConfig,
    private val semantics: RegistrationSemantics,
    val analyticsTrackUseCase: AnalyticsTrackUseCase,
    val toDataObject: (ObjectIdentifier) -> DataObject? = { it.asDataObject() }
) {
    // Messages for the lock actor: a lock request carries a deferred that the actor answers, while
    // an unlock needs no reply.
    sealed class LockState {
        class LockRegistrations(val response: CompletableDeferred<Boolean>) : LockState()
        object UnlockRegistrations : LockState()
    }

    @Deprecated("Needs to be remove in the next major")
    protected suspend fun lockRegistrations(): Boolean {
        val result = CompletableDeferred<Boolean>()
        lockActor.send(LockState.LockRegistrations(result))
        return result.await()
    }

    @Deprecated("Needs to be remove in the next major")
    protected suspend fun unlockRegistrations() {
        // Clears the flag whoever locked it; nothing ties an unlock to the earlier lock.
        lockActor.send(LockState.UnlockRegistrations)
    }

    companion object {
        /**
         * Lives in the companion, so the single permit is shared by all instances and only one
         * updateToNextValue runs at a time; other callers suspend at acquire.
         */
        private val semaphore = Semaphore(1)
        /**
         * Nothing here cancels this Job, so the actor started in it keeps running for the life of
         * the process.
         */
        private val coroutineScope = CoroutineScope(Dispatchers.IO + Job())
        /**
         * The actor is created on first access to lockActor, not when the class loads.
         */
        val lockActor: SendChannel<LockState> by lazy { createLockActor() }

        /**
         * The actor uses the default rendezvous channel, so each send suspends until the actor
         * receives that message.
         */
        private fun createLockActor(): SendChannel<LockState> = coroutineScope.actor {
            // Answers each lock request with whether the lock was free, then holds it until unlocked
            var locked = false
            for (message in channel) {
                when (message) {
                    is LockState.LockRegistrations -> {
                        // The reply is computed before the flag is set, so it reports the state as
                        // it was before this request.
                        message.response.complete(!locked)
                        locked = true
                    }
                    LockState.UnlockRegistrations -> locked = false
                }
            }
        }
    }

    // Authentication is checked only when the repository advertises it. The exception carries the
    // first registration to add, or null if that list is empty. This path takes no semaphore.
    open suspend fun updateConflictingValues(registrations: ConflictingRegistrations): List<Registration> {
        if (registrationRepository.capabilities.contains(Authenticated)) {
            if (!authenticated()) {
                throw AuthenticationRegistrationException(registrations.add.firstOrNull())
            }
        }

        return registrationRepository.setResolveConflicts(registrations)
    }

    open suspend fun updateToNextValue(registration: Registration): Registration {
        // Acquire sits before try, so release in finally runs only once a permit is held; every
        // return and throw below gives the permit back.
        semaphore.acquire(); try {

            // Read once, so every check in this call sees the same capability set.
            val currentCapabilities = registrationRepository.capabilities

            if (currentCapabilities.contains(Authenticated)) {
                if (!authenticated()) {
                    throw AuthenticationRegistrationException(registration)
                }
            }

            // Mandatory registrations come back unchanged and nothing is written.
            if (registration.status == RegistrationStatus.Mandatory) {
                return registration
            }

            // With wait listing, an available wait list is joined and a wait-listed one is left
            // (NotRegistered, as a confirmed leave writes); any status not listed returns early
            // without a write.
            val newStatus = when {
                // Example: WaitListed with WaitListing becomes NotRegistered; WaitListed without
                // WaitListing falls to else and comes back unchanged.
                currentCapabilities.contains(WaitListing) && (
                        registration.status == RegistrationStatus.WaitListAvailable ||
                                registration.status == RegistrationStatus.WaitListed ) -> {
                    if (registration.status == RegistrationStatus.WaitListAvailable) RegistrationStatus.WaitListed
                    else RegistrationStatus.NotRegistered
                }
                registration.status == RegistrationStatus.Registered ->
                    RegistrationStatus.NotRegistered
                registration.status == RegistrationStatus.NotRegistered ->
                    RegistrationStatus.Registered
                else -> return registration
            }

            // The conflict check compares the registration against sessions the user is already
            // registered for; any overlap aborts before anything is written. Leaving a session
            // (NotRegistered) cannot clash, so it is not checked.
            if (config.localConflictLock() && newStatus != RegistrationStatus.NotRegistered) {
                //Calculate that there is no conflict between this value
                //and what is registered
                val currentRegisteredIds = registrationRepository.getRegisteredIds()
                val contextIds = registrationRepository.getSessions(
                    registration.objectIdentifier.id,
                    currentRegisteredIds
                )

                val conflictingValues = conflictChecker.getConflictingRegistrations(
                    registration,
                    contextIds
                )
                if (conflictingValues.isNotEmpty()) {
                    // The proposal adds this registration and removes every conflicting one,
                    // leaving the choice to whoever receives it.
                    if (currentCapabilities.contains(ConflictResolution)) {
                        throw ResolveConflictRegistrationException(
                            ConflictingRegistrations(add = listOf(registration), remove = conflictingValues)
                        )
                    } else {
                        throw ConflictRegistrationException(semantics.conflictLockAlertMessage())
                    }
                }
            }

            // Removing a registration or leaving the wait list (both NotRegistered) needs user
            // confirmation first; the confirmed value then goes through updateUnregisterConfirmed.
            if (config.unregisterConfirmationEnabled() && newStatus == RegistrationStatus.NotRegistered) {
                // Thrown before any write. It carries the registration with its old status, and
                // updateUnregisterConfirmed stores exactly what it is given, so the value passed
                // there must already hold the status to keep.
                throw UnregistrationConfirmationException(registration)
            }

            // Returns what the repository gives back, not the local copy.
            return registrationRepository.set(
                registration.copy(
                    status = newStatus
                )
            )
        } finally {
            semaphore.release()
        }
    }

    open suspend fun updateUnregisterConfirmed(registration: Registration): Registration {
        // Writes as given, with no authentication check, conflict check or semaphore.
        return registrationRepository.set(registration)
    }
}
