package com.pritelor.database.domain

import com.pritelor.database.data.Database
import kotlinx.coroutines.flow.Flow

/**
 * Access to the open database of a kind (schedule or attendee).
 */
interface DatabaseAccessUseCase {
    /** The open database, and each one opened after it. */
    fun database(): Flow<Database?>

    fun currentDatabase(): Database?

    /** Removes all databases of the kind; emits whether that succeeded. */
    fun clear(): Flow<Boolean>
}
