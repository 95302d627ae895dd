package com.pritelor.database.schedule

import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.domain.DatabaseAccessUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/**
 * [ScheduleDatabaseAccessUseCase] is a [DatabaseAccessUseCase] implementation that delegates to
 * a [DatabaseManager] and keeps the latest database in a [StateFlow] shared in the given scope.
 */
class ScheduleDatabaseAccessUseCase(
    private val databaseManager: DatabaseManager,
    externalScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : DatabaseAccessUseCase {

    /**
     * @see [DatabaseAccessUseCase.database]
     */
    override fun database() = databaseManager.database()

    /**
     *  get the current application database *synchronically*
     *
     * @return the current [Database] instance
     */
    override fun currentDatabase(): Database? = databaseManager.currentDatabase()

    /**
     * @see [DatabaseAccessUseCase.clear]
     */
    override fun clear(): Flow<Boolean> = flow {
        // Cold flow: removeAll runs again on every collection, and never when the flow isn't
        // collected.
        emit(databaseManager.removeAll())
    }

    /**
     * The database flow, collected eagerly and starting with null.
     */
    fun databaseStateFlow(): StateFlow<Database?> = databaseStateFlow

    /**
     * Declared after the functions but initialized when the object is constructed, so collection
     * starts right away. With SharingStarted.Eagerly the upstream is collected in externalScope
     * even with no subscribers, and it keeps running until that scope is cancelled. Readers see
     * null until the first database is emitted.
     */
    private val databaseStateFlow: StateFlow<Database?> =
        databaseManager.database().stateIn(externalScope, SharingStarted.Eagerly, null)
}
