/*
 * Produces a cold flow of startup states for opening one group's schedule database. openDatabase
 * emits Loading and tries DatabaseManager.open. Only when nothing opens does it go through a
 * chain: legacy migration, a reopen, an asset copy, then a remote update. Each stage emits into
 * the same FlowCollector, and a stage runs only when the one before it left no openable database.
 */
package com.pritelor.database.schedule

import com.pritelor.core.io.Progress
import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseLegacyMigration
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.domain.DatabaseUpdateUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class ScheduleDatabaseStartupUseCase(
    private val databaseManager: DatabaseManager,
    private val migration: DatabaseLegacyMigration,
    private val databaseAssetUseCase: ScheduleDatabaseAssetUseCase,
    private val databaseUpdateUseCase: DatabaseUpdateUseCase,
) {
    /**
     * Objects print as their simple class name; simpleName can be null, so the inherited toString
     * is the fallback.
     */
    sealed class State {
        override fun toString(): String {
            return this::class.simpleName ?: super.toString()
        }

        object Loading : State()
        object Completed : State()
        object Skipped : State()
        object NoDatabaseAvailable : State()
        data class Downloading(
            val progress: Progress,
        ) : State()

        data class Error(
            val reason: Throwable,
        ) : State()
    }

    data class Request(
        val group: String,
    )

    fun openDatabase(request: ScheduleDatabaseStartupUseCase.Request): Flow<ScheduleDatabaseStartupUseCase.State> {
        return flow {
            this.emit(ScheduleDatabaseStartupUseCase.State.Loading)
            val database: Database? = databaseManager.open(request.group)
            // A null result starts the fallback chain. A database of another group ends the flow
            // as NoDatabaseAvailable without any migration or download.
            if (database == null) {
                this.loadDatabase(request)
            } else if (database.group == request.group) {
                this.emit(ScheduleDatabaseStartupUseCase.State.Skipped)
            } else {
                this.emit(ScheduleDatabaseStartupUseCase.State.NoDatabaseAvailable)
            }
        }
    }

    private suspend fun FlowCollector<ScheduleDatabaseStartupUseCase.State>.loadDatabase(request: ScheduleDatabaseStartupUseCase.Request) {
        // Migration runs before the second open, so a database it produces is found without
        // copying or downloading.
        migration.run()
        val database: Database? = databaseManager.open(request.group)
        if (database != null) {
            this.emit(ScheduleDatabaseStartupUseCase.State.Completed)
        } else {
            val group: String = request.group
            // The remote update runs only when the copied asset still fails to open.
            if (!loadAssetDatabase(group)) {
                this.remote(group)
            } else {
                this.emit(ScheduleDatabaseStartupUseCase.State.Completed)
            }
        }
    }

    /**
     * Forwards copy progress as Downloading states, then reports whether the group's database now
     * opens; an exception thrown by open counts as false.
     */
    private suspend fun FlowCollector<ScheduleDatabaseStartupUseCase.State>.loadAssetDatabase(group: String): Boolean {
        // Copy failures are not emitted; the open check below decides whether the asset is usable.
        databaseAssetUseCase.copyAsset(group).map { ScheduleDatabaseStartupUseCase.State.Downloading(it) }.catch { ScheduleDatabaseStartupUseCase.State.Error(it) }.let { progressFlow ->
            this.emitAll(progressFlow)
            return runCatching { databaseManager.open(group) != null }.getOrDefault(false)
        }
    }

    private suspend fun FlowCollector<ScheduleDatabaseStartupUseCase.State>.remote(group: String) {
        val request: DatabaseUpdateUseCase.Request = DatabaseUpdateUseCase.Request(group, true)
        databaseUpdateUseCase.updateDatabase(request).map { state ->
            with(state) {
                // Flags are checked in this order, so a state with an error is reported as Error
                // even if downloading or completed is also set; a state with no flag set maps to
                // Loading.
                when {
                    error != null -> ScheduleDatabaseStartupUseCase.State.Error(error)
                    downloading -> ScheduleDatabaseStartupUseCase.State.Downloading(progress)
                    completed -> ScheduleDatabaseStartupUseCase.State.Completed
                    skipped -> ScheduleDatabaseStartupUseCase.State.Skipped
                    else -> ScheduleDatabaseStartupUseCase.State.Loading
                }
            }
        }.map { state ->
            // A completed update that still leaves no openable database counts as unavailable.
            if (state == ScheduleDatabaseStartupUseCase.State.Completed && databaseManager.open(group) == null) {
                ScheduleDatabaseStartupUseCase.State.NoDatabaseAvailable
            } else {
                state
            }
        }.catch { emit(ScheduleDatabaseStartupUseCase.State.Error(it)) }.let { states ->
            this.emitAll(states)
        }
    }
}
