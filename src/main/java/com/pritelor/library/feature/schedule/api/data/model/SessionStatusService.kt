package com.pritelor.library.feature.schedule.api.data.model

/**
 * A remote source of the sessions' live statuses (full, open, ...).
 */
interface SessionStatusService {
    suspend fun get(): List<RemoteSessionStatus>
}
