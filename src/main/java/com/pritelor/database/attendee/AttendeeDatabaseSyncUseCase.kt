package com.pritelor.database.attendee

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.database.domain.DatabaseUpdateUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Brings the current event's attendee database up to date with the backend.
 */
class AttendeeDatabaseSyncUseCase(
    private val updateUseCase: DatabaseUpdateUseCase,
    private val appInfoProvider: AppInfoProvider
) {

    /**
     * The states of the update of the current event's attendee database (none without an event).
     */
    fun syncDatabase(): Flow<DatabaseUpdateUseCase.State?> {
        val eventCode = appInfoProvider.getAppInfo().eventCode
        if (eventCode.isNullOrEmpty()) return emptyFlow()
        return updateUseCase.updateDatabase(DatabaseUpdateUseCase.Request(eventCode, forceCheck = true))
    }
}
