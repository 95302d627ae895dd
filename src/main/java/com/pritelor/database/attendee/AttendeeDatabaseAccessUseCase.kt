/*
 * Adapts a DatabaseManager to DatabaseAccessUseCase, passing the database flow and current
 * database straight through.
 */
package com.pritelor.database.attendee

import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.domain.DatabaseAccessUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AttendeeDatabaseAccessUseCase(
    private val databaseManager: DatabaseManager
) : DatabaseAccessUseCase {

    override fun database(): Flow<Database?> = databaseManager.database()

    override fun currentDatabase(): Database? = databaseManager.currentDatabase()

    /**
     * removeAll runs only when the flow is collected, once per collection, and its Boolean result
     * is the single value emitted.
     */
    override fun clear(): Flow<Boolean> = flow { emit(databaseManager.removeAll()) }
}
