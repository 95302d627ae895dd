package com.pritelor.multievent.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The cluster's events: fetched from the cluster guide service and kept in the app database, so
 * the last list is there when the service cannot be reached.
 */
open class EventRepository(
    private val api: EventApi,
    private val store: EventStore,
    private val appCode: String
) {
    /** The events kept, null when none are. */
    open fun events(): Flow<List<EventDTO>?> = store.getEvents(appCode)

    open suspend fun getEvent(eventCode: String): EventDTO? = store.getEvent(appCode, eventCode)

    /** Fetches the events and keeps them; a failed fetch keeps the last list. */
    open suspend fun refresh(): EventRepositoryResult = try {
        val events = api.call(appCode)
        store.saveEvents(appCode, events)
        EventRepositoryResult.Success(empty = events.isEmpty())
    } catch (e: Throwable) {
        EventRepositoryResult.Error(e)
    }

    open suspend fun clear() {
        store.deleteEvents()
    }
}

/**
 * Forgets the kept events (when the app was updated), on [scope].
 */
fun EventRepository.clearEvents(scope: CoroutineScope) {
    scope.launch { clear() }
}
