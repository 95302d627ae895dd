package com.pritelor.database.attendee

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.domain.DatabaseUpdateUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.onEach

/**
 * Brings the current event's attendee database up to date with the backend.
 */
class AttendeeDatabaseSyncUseCase(
    private val updateUseCase: DatabaseUpdateUseCase,
    private val appInfoProvider: AppInfoProvider,
    private val databaseManager: DatabaseManager
) {

    /**
     * The states of the update of the current event's attendee database (none without an event).
     */
    fun syncDatabase(): Flow<DatabaseUpdateUseCase.State?> {
        val eventCode = appInfoProvider.getAppInfo().eventCode
        if (eventCode.isNullOrEmpty()) return emptyFlow()
        return updateUseCase.updateDatabase(DatabaseUpdateUseCase.Request(eventCode, forceCheck = true)).onEach { state ->
            // The manager only stores the first database of an event none was open for: it is opened here.
            if (state.completed && databaseManager.currentDatabase()?.group != eventCode) databaseManager.open(eventCode)
        }
    }
}
