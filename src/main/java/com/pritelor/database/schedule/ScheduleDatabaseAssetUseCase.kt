package com.pritelor.database.schedule

import android.content.res.AssetManager
import com.pritelor.core.io.IndeterminateProgress
import com.pritelor.core.io.Progress
import com.pritelor.core.io.ProgressSource
import com.pritelor.database.data.DatabaseManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import okio.buffer
import okio.source

/**
 * A use case that attempts to extract schedule databases from assets.
 */
public class ScheduleDatabaseAssetUseCase(
    private val assetManager: AssetManager,
    private val databaseManager: DatabaseManager
) {

    /**
     * Attempts to extract a file matching [group] from assets. The result starts with an [IndeterminateProgress]
     * once a matching asset is found. Note that the copy is not guaranteed to succeed - if the asset
     * does not exist or cannot be read, it will fail silently.
     *
     * The asset is submitted to the [databaseManager] as a full database update, and the progress of that
     * update is emitted.
     */
    public suspend fun copyAsset(group: String): Flow<Progress> = flow {
        try {
            // A missing "databases" asset folder or no file whose name minus its last extension
            // equals the group ends the flow with nothing emitted.
            val databases = assetManager.list("databases") ?: return@flow
            val matchingDatabase = databases.firstOrNull { group == it.substringBeforeLast(".") } ?: return@flow

            emit(IndeterminateProgress)

            // The length is passed as -1 because the asset's size is not read; the copy's progress
            // stays indeterminate.
            val source = ProgressSource(
                assetManager.open("databases/$matchingDatabase").source().buffer(), -1L
            )

            // Version 0 is submitted for the asset copy. A failure of the update flow emits one
            // more IndeterminateProgress instead of propagating.
            databaseManager.submit(
                DatabaseManager.Update.FullDatabase(source, group, ScheduleDbVersion(0))
            ).catch { emit(IndeterminateProgress) }
                .also { emitAll(it) }
        } catch (e: Throwable) {
            // Any failure while locating or copying the asset is ignored
        }
    }
}
