package com.pritelor.registration.feature.data

import com.pritelor.config.CONFIG
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.registration.api.CompositeRegistrationException
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.feature.data.local.LocalRegistrationSource
import com.pritelor.registration.feature.data.model.Session
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.Util
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest

/**
 * Repository for [Registration] and [Session] data logic. Designed to proxy access to backend
 * session registration-oriented API calls.
 */
open class RegistrationRepository(
    private val registrationService: RegistrationService,
    private val localSource: LocalRegistrationSource,
    private val coroutineScope: CoroutineScope,
) {
    // Last time the registrations were succesfully synced
    private var lastRegistrationSyncTime: Long = 0L

    // Subject for pushing out the received registrations
    private val subject = PublishSubject.create<Registration>()

    // The actor is created lazily on first use
    private val remoteInFlightActor: SendChannel<RemoteSyncRequest> by lazy { createRemoteActor() }

    /**
     * Otto bus registration is posted to the UI thread.
     */
    init {
        Util.runOnUiThread {
            BusProvider.register(this)
        }
    }

    open val capabilities: Set<RegistrationService.Capability> get() = registrationService.getCapabilities()

    /**
     * Consecutive equal registrations are pushed to observers only once.
     */
    open val updates: Observable<Registration>
        get() = subject.distinctUntilChanged()

    /**
     * Triggers a general registrations sync when all attendee data is synced.
     */
    @Subscribe
    open fun onAttendeeSyncAllData(syncAllData: AttendeeApi.OnAttendeeSyncAllData) {
        val exceptionHandler =
            CoroutineExceptionHandler { _, e ->
                Log.d(TAG, "Caught exception during background sync: ${e.message}")
            }

        coroutineScope.launch(exceptionHandler) {
            // Background syncs go through the actor, so they share in-flight results with other
            // callers. Errors are only logged.
            remoteInFlightActor.send(RemoteSyncRequest())
        }
    }

    /**
     * Triggers a registrations sync when the attendee's agenda data is synced.
     */
    @Subscribe
    open fun onAttendeeSyncAgendaData(syncAgendaData: AttendeeApi.OnAttendeeSyncAgendaData) {
        val exceptionHandler =
            CoroutineExceptionHandler { _, e ->
                Log.d(TAG, "Caught exception during background sync: ${e.message}")
            }

        coroutineScope.launch(exceptionHandler) {
            remoteInFlightActor.send(RemoteSyncRequest())
        }
    }

    @Subscribe
    open fun onAttendeeLoggedOut(attendeeLogout: AttendeeApi.OnAttendeeLogout) {
        // Resetting to zero makes the next shouldSync check pass whenever the device is online.
        lastRegistrationSyncTime = 0L
    }

    /**
     * Gets registrations
     */
    open fun get(): Flow<Registration> = getRegistrations(null)

    /**
     * Gets registrations for a set of [ObjectIdentifier]
     */
    open operator fun get(objectIdentifier: Set<ObjectIdentifier>): Flow<Registration> =
        getRegistrations(objectIdentifier)

    /**
     * Gets a single instance of a Registration
     */
    open suspend fun get(linkedObject: ObjectIdentifier): Registration {
        // This suspends until the actor has finished a sync. If that sync fails, await rethrows
        // the error and no local read happens.
        val request = RemoteSyncRequest()
        remoteInFlightActor.send(request)
        request.response.await()

        return localSource[linkedObject]!!
    }

    /**
     * Gets a single instance of a Registration from the local source only
     */
    open suspend fun getLocally(objectId: String): Registration {
        // Fall back to a session identifier when no private or locked session object matches
        val identifier = localSource.getPrivateAndLockedSessionObjects(listOf(objectId)).firstOrNull()
            ?: ObjectIdentifier(ObjectType("session"), objectId)

        return localSource[identifier]!!
    }

    open suspend fun set(registration: Registration): Registration {
        val remoteRegistration = registrationService.set(registration)

        val corrected =
            localSource.getCorrectedRegistrations(registrations = listOf(remoteRegistration))

        // first() throws if correction returns no registrations.
        val updatedRegistration = localSource.set(corrected.first())

        // Pushing the stored value tells observers of updates about a change made through this
        // repository.
        subject.onNext(updatedRegistration)

        return updatedRegistration
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    protected open fun getRegistrations(identifiers: Set<ObjectIdentifier>?): Flow<Registration> =
        channelFlow {
            // Registrations already sent, so that each one is emitted only once
            val existingIdentifiers = LinkedHashSet<Registration>()

            suspend fun sendDistinct(registration: Registration) {
                if (existingIdentifiers.add(registration)) {
                    send(registration)
                }
            }

            // A local read failure is kept rather than thrown, so the remote sync can still supply
            // data.
            val exception = runCatching {
                localSource[identifiers]
                    .first()
                    .collect { sendDistinct(it) }
            }.exceptionOrNull()

            // When no sync is due, only the local snapshot and later local changes are emitted.
            val remoteException = if (!shouldSync()) {
                null
            } else {
                val remoteSyncRequest = async {
                    val syncObject = RemoteSyncRequest()
                    runCatching {
                        remoteInFlightActor.send(syncObject)
                        syncObject.response.await()
                    }
                }
                // Remote failures are captured as a value here, so the flow keeps going with local
                // data.
                remoteSyncRequest.await()
                    .mapCatching { registrations ->
                        if (capabilities.contains(RegistrationService.Capability.ActiveOnly)) {
                            // Re-emit from database
                            localSource[identifiers]
                                .first()
                                .collect { sendDistinct(it) }
                        } else {
                            // The registration service is returning everything; emit everything
                            registrations.forEach {
                                if (identifiers == null ||
                                    identifiers.contains(it.objectIdentifier)
                                ) {
                                    // Registrations already emitted from the local snapshot are
                                    // skipped.
                                    if (existingIdentifiers.add(it)) {
                                        send(it)
                                    }
                                }
                            }
                        }
                    }
                    .onSuccess {
                        // The sync time is updated only when both the remote call and the emission
                        // succeed, so a failed attempt is retried on the next request.
                        updateLastSuccessfulSyncTime()
                    }
                    .exceptionOrNull()
            }

            // The set is emptied so that later changes from the live local stream are not held
            // back as duplicates.
            existingIdentifiers.clear()

            // The flow fails only when both the local read and the remote sync failed. If just one
            // failed, the flow goes on with whatever the other produced.
            if (exception != null && remoteException != null) {
                close(CompositeRegistrationException(exception, remoteException))
                return@channelFlow
            }

            // The first emission was already read above, so it is skipped. transformLatest cancels
            // the previous inner flow whenever the source emits a new one.
            localSource[identifiers]
                // Drop the first value since it was already read out above
                .drop(1)
                // Always switch to the last flow collected
                .transformLatest { emitAll(it) }
                .collect { send(it) }
        }

    /**
     * Actor channel for sending remote sync requests to.
     */
    protected open fun createRemoteActor(): SendChannel<RemoteSyncRequest> =
        coroutineScope.actor {
            // Requests are handled one at a time; requests queued meanwhile share the result
            for (request in channel) {
                // Any failure from the service or the local store is caught here, so one bad sync
                // never ends the loop for later requests.
                runCatching {
                    val attemptActiveOnly = capabilities.contains(
                        RegistrationService.Capability.ActiveOnly
                    )

                    val remoteRegistrations = registrationService.get()
                    localSource.getCorrectedRegistrations(remoteRegistrations)
                        .let {
                            // Existing rows are cleared only when the service returns active
                            // registrations only and the list is not empty. An empty response
                            // therefore never wipes the local registrations.
                            val clear = attemptActiveOnly && remoteRegistrations.isNotEmpty()
                            localSource.set(it, dropExisting = clear)
                        }
                        .toList()
                        .also { registrations ->
                            registrations.forEach { subject.onNext(it) }
                            // The triggering request is completed after the new data is stored and
                            // pushed to the subject, so a caller reading the local source after
                            // await sees the synced rows.
                            request.response.complete(registrations)
                            // If the request was complete successfully; we can also complete any available requests
                            // from the queue
                            drain(registrations)
                        }
                }.onFailure { throwable ->
                    request.response.completeExceptionally(throwable)
                    // Consume any available requests
                    drainExceptionally(throwable)
                }
            }
        }

    /**
     * Consume all elements on the actor channel and complete with [result]
     */
    private fun ActorScope<RemoteSyncRequest>.drain(result: List<Registration>) {
        // Requests that queued up while the sync above was running get the same result instead of
        // each starting another identical remote call. Only requests already waiting are
        // completed; any sent later start a fresh sync.
        while (!channel.isEmpty) {
            // Grab the next request and assume it's the result as it will be processed in a first-in-first-out scenario
            val nextRequest = channel.tryReceive().getOrNull() ?: break
            nextRequest.response.complete(result)
        }
    }

    /**
     * Consume all elements on the actor channel and complete with [throwable]
     */
    private fun ActorScope<RemoteSyncRequest>.drainExceptionally(throwable: Throwable) {
        // Waiting requests fail with the same throwable, so callers queued behind a failed sync
        // are not left waiting forever.
        while (!channel.isEmpty) {
            // Grab the next request and assume it's the result as it will be processed in a first-in-first-out scenario
            val nextRequest = channel.tryReceive().getOrNull() ?: break
            nextRequest.response.completeExceptionally(throwable)
        }
    }

    /**
     * Retrives all registered ids
     */
    open suspend fun getRegisteredIds(): List<String> = localSource.getRegisteredIds()

    open suspend fun getSessions(
        registrationId: String,
        registeredIds: List<String>
    ): Map<String, Session> = localSource.getSessions(registrationId, registeredIds)

    /**
     * Resolves conflicts in Registrations and Sessions.
     */
    open suspend fun setResolveConflicts(
        conflictingRegistrations: ConflictingRegistrations
    ): List<Registration> {
        val remoteRegistrations = registrationService.resolveConflicts(conflictingRegistrations)
        val correctedRegistrations = localSource.getCorrectedRegistrations(remoteRegistrations)
        // Existing rows are kept; only the resolved registrations are written.
        val localRegistrations = localSource.set(registrations = correctedRegistrations, false)

        localRegistrations.forEach(subject::onNext)

        return localRegistrations
    }

    /**
     * Syncs only with an internet connection and once the sync delay has passed since the last
     * successful sync.
     */
    open fun shouldSync(): Boolean {
        if (!NetworkUtil.isInternetConnected()) {
            // No internet, do not try and sync
            return false
        }

        val currentTime = System.currentTimeMillis()

        // The CONFIG.syncDelaySeconds is in seconds; convert to milliseconds
        val delta = currentTime - lastRegistrationSyncTime
        // For example, with syncDelaySeconds at 60 the limit is 60,000 ms. A sync that succeeded
        // 30,000 ms ago is therefore not repeated yet.
        val syncLimit = CONFIG.syncDelaySeconds() * 1000L

        // A sync time of zero, as set on start and on logout, makes delta the current epoch time,
        // so a sync is due.
        return delta > syncLimit
    }

    open fun updateLastSuccessfulSyncTime() {
        lastRegistrationSyncTime = System.currentTimeMillis()
    }

    protected class RemoteSyncRequest {
        /**
         * The actor completes this response exactly once, with the synced list or with the sync
         * failure.
         */
        val response: CompletableDeferred<List<Registration>> = CompletableDeferred()
    }

    companion object {
        const val TAG = "RegistrationRepository"
    }
}
