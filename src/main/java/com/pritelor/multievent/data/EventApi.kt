package com.pritelor.multievent.data

/**
 * The cluster guide service: the events of the app's cluster.
 */
interface EventApi {
    suspend fun call(appCode: String): List<EventDTO>
}
