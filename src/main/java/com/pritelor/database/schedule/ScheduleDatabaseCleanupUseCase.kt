package com.pritelor.database.schedule

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.database.data.DatabaseManager
import kotlinx.coroutines.runBlocking
import java.time.Duration

/**
 * Removes the schedule databases of other events than the current one.
 */
class ScheduleDatabaseCleanupUseCase(
    private val databaseManager: DatabaseManager,
    private val appInfoProvider: AppInfoProvider
) {

    /**
     * Removes, blocking, the databases of the events other than the current one whose newest file
     * is older than [keepFor] (Duration.ZERO: all of them).
     */
    fun cleanUpDatabases(keepFor: Duration) = runBlocking {
        databaseManager.cleanUpGroups(
            appInfoProvider.getAppInfo().eventCode,
            System.currentTimeMillis() - keepFor.toMillis()
        )
    }
}
