package com.pritelor.database.data

import android.os.StatFs
import com.pritelor.core.io.IndeterminateProgress
import com.pritelor.core.io.Progress
import com.pritelor.core.io.ProgressSource
import com.pritelor.database.error.DatabaseError
import com.pritelor.database.error.DiffDatabaseUpdateError
import com.pritelor.database.error.FullDatabaseUpdateError
import com.pritelor.database.error.InvalidDatabaseError
import com.pritelor.database.error.NoAvailableFileSpaceError
import com.pritelor.database.error.RequiredDatabaseNotFoundError
import com.pritelor.database.error.WrappedDatabaseError
import com.selbero.azimov.util.Log
import java.io.File
import java.util.WeakHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.buffer
import okio.sink

/**
 * Manages the on disk databases and the currently opened database.
 *
 * Updates are applied one at a time, either from full database files or from diff scripts, and old database
 * versions and groups are cleaned up from disk.
 *
 * This manager does not download any files.
 */
public abstract class DatabaseManager(
    protected val dispatcher: CoroutineDispatcher,
    protected val folder: File,
    protected val fileNamer: DatabaseFileNamer,
    public val passwordStorage: DatabasePasswordStorage,
    protected val databaseFactory: DatabaseFactory
) {
    /**
     * Tracks the current database.
     */
    private val databaseState: MutableStateFlow<Database?> = MutableStateFlow(null)

    /**
     * Map of previous open databases. Their files are skipped during cleanup while in use.
     */
    private val previousDatabases = WeakHashMap<Database, Any>()

    /**
     * Pending updates that need to occur
     */
    private val updates = Channel<UpdateRequest>()

    /**
     * Scope used to apply updates
     */
    private val scope: CoroutineScope = CoroutineScope(dispatcher)

    /**
     * Ensures only one update flow is applied at a time.
     */
    private val updateMutex = Mutex()

    init {
        scope.launch {
            for (updateRequest in updates) {
                val updateFinished = updateRequest.run {
                    // Each update's flow is only created here, not collected. The deferred hands
                    // the cold flow to the submitter, and the update runs when the submitter
                    // collects it.
                    flow { updateMutex.withLock { emitAll(applyUpdate(update)) } }.onCompletion {
                        if (it != null) {
                            Log.w(TAG, "Error during update: ${it.message}")
                            //Need to explicitly throw. otherwise the failure is silently consumed.
                            throw it
                        }
                    }
                }
                // Completing the deferred resumes the matching submit call. Because the channel is
                // rendezvous and this loop takes one request at a time, submits are handed out in
                // order.
                updateRequest.deferred.complete(updateFinished)
            }
        }
    }

    /**
     * Flow pointing to the 'current' opened database.
     */
    public fun database(): Flow<Database?> = databaseState

    /**
     * Get the current database in use.  Note for using this value make sure the database is not closed while in use.
     */
    public fun currentDatabase(): Database?{
        return try {
            // This blocks the calling thread until the state flow yields its current value. An
            // interrupt gives null.
            runBlocking {
                databaseState.first()
            }
        }catch (ex: InterruptedException){
            null
        }
    }

    /**
     * Open's the given group.
     *
     * If the group is already open does nothing. If the group is different, the latest version of that group is opened
     * and set as the current database.
     *
     * @param group the group to open
     * @return the newly opened database
     */
    public fun open(group: String): Database? {
        Log.v(TAG, "Open: $group")
        // Opening the group already current keeps the same instance, and no other file is
        // reopened.
        if (databaseState.value?.group != group) {
            setDatabase(openDatabase(group))
        }
        return databaseState.value
    }

    /**
     * Submit a database update.  Suspends until the update has been picked up and returns its progress flow.
     */
    public suspend fun submit(update: Update): Flow<Progress> {
        val updateFuture = UpdateRequest(update)
        // This suspends until the update loop receives the request, so a second submit waits while
        // the first is being taken.
        updates.send(updateFuture)
        return updateFuture.deferred.await()
    }

    /**
     * Removes old group folders not in the current group.
     * If a new group is in use or single folder left, removes the oldest files based on the most recent file.
     *
     * @param keepGroup Group to keep, if any.
     * @param cutOff to keep for groups not to be removed.
     */
    public suspend fun cleanUpGroups(keepGroup: String?, cutOff: Long) {
        withContext(scope.coroutineContext) {
            // A freshly created folder holds no groups, so there is nothing to clean.
            val folderCreated = folder.mkdirs()
            if (folderCreated) {
                return@withContext
            }
            val folders = folder.listFiles() ?: return@withContext
            var groupsWithLatestFile = mutableListOf<Pair<File, Long?>>()
            for (dir in folders) {
                if (dir.name == keepGroup) {
                    continue
                }
                // Old versions inside each other group are removed before the group's age is
                // measured.
                cleanUp(dir.name)
                val files = dir.listFiles()
                // An empty or unreadable group counts as time 0, the oldest possible, so it is
                // removed first.
                if (files == null || files.isEmpty()) {
                    groupsWithLatestFile.add(dir to 0L)
                    continue
                }
                val latestUpdatedFile = files.reduce { acc, file ->
                    if ((acc.lastModified() ?: 0) > file.lastModified()) {
                        acc
                    } else {
                        file
                    }
                }
                val latestFileTimeMs = latestUpdatedFile.lastModified()
                // Only groups whose newest file is older than the cutoff are removal candidates.
                if (latestFileTimeMs < cutOff) {
                    groupsWithLatestFile.add(dir to latestFileTimeMs)
                }
            }

            if (groupsWithLatestFile.isEmpty()) {
                return@withContext
            }
            // If every folder is a candidate, which can only happen when keepGroup is absent, the
            // newest one is kept so at least one group survives.
            if (groupsWithLatestFile.size == folders.size) {
                //Every folder is past the cutoff, so only keep the newest folder.
                if (groupsWithLatestFile.size > 1) {
                    groupsWithLatestFile.sortByDescending { it.second }
                }
                groupsWithLatestFile = groupsWithLatestFile.drop(1).toMutableList()
            }
            for (groupWithTime in groupsWithLatestFile) {
                val dir = groupWithTime.first
                val dbFiles = dir.listFiles() ?: emptyArray()
                for (file in dbFiles) {
                    // A password is dropped only when its file was really deleted, so a file still
                    // on disk keeps its password.
                    if (file.delete()) {
                        passwordStorage.remove(file)
                    }
                }
                dir.deleteRecursively()
            }
        }
    }

    /**
     * Removes all database files from disk. A query running after this could crash when the databases are in use still.
     */
    public suspend fun removeAll(): Boolean {
        return withContext(scope.coroutineContext) {
            setDatabase(null)
            //Close all databases still in use.
            for (database in previousDatabases.keys) {
                // Previous databases are closed before their files are deleted, but a query still
                // holding one can fail afterwards.
                database.closeQuietly()
            }
            passwordStorage.removeAll()
            // If mkdirs succeeds the folder did not exist, so it is already empty.
            if (folder.mkdirs()) {
                true // Directories were created but not deleted yet.
            } else {
                folder.deleteRecursively() && folder.mkdirs()
            }
        }
    }

    /**
     * Sets the given [Database] as the current one in the [database] flow.
     */
    public fun setDatabase(next: Database?) {
        databaseState.value?.let { if (it !== next) previousDatabases[it] = Unit }
        databaseState.value = next
    }

    /**
     * Returns a flow that applies the given database update and emits its progress.
     */
    protected fun applyUpdate(update: Update):Flow<Progress> = flow {
        var currentDb = databaseState.value
        var dbGroupUpdate = true

        try {
            // A null current database compares unequal to any group, so the update is treated as a
            // new group and the latest stored version of that group is opened instead.
            dbGroupUpdate = currentDb?.group == update.group
            if (!dbGroupUpdate) {
                //If we are applying a 'new' group update, get the last database, with the max version.
                currentDb = openDatabase(update.group)
            }
            Log.v(TAG, "Update: $update")
            val updateFlow = when (update) {
                is Update.FullDatabase -> {
                    fullUpdate(currentDb, update, dbGroupUpdate)
                }
                is Update.Diff -> diffUpdate(currentDb, update, dbGroupUpdate)
            }
            emitAll(updateFlow)
            emit(IndeterminateProgress)
        } catch (ex: Throwable) {
            val error = if (ex !is DatabaseError && ex !is CancellationException) WrappedDatabaseError(cause = ex) else ex
            // Only a database opened here for another group is closed. The current group's
            // database stays open for other users of the database flow.
            if (!dbGroupUpdate) {
                //Close the db if this is not part of the 'current' group.
                currentDb?.close()
            }
            // Cleanup runs on both failure and success, so versions older than the max are removed
            // even when the update throws.
            cleanUp(update.group)
            throw error
        }

        if (!dbGroupUpdate) {
            //Close the db if this is not part of the 'current' group.
            currentDb?.close()
        }
        cleanUp(update.group)
    }

    /**
     * Applies the full database update save the file to disk
     */
    protected suspend fun fullUpdate(currentDatabase: Database?, update: Update.FullDatabase, currentGroupUpdate: Boolean):Flow<Progress> = channelFlow {
        // An equal version is allowed, so the same version can be rewritten in place. Only a
        // downgrade is rejected.
        if (currentDatabase?.currentVersion() != null && currentDatabase.currentVersion() > update.newVersion) {
            throw RequiredDatabaseNotFoundError(
                message = "Current db(${currentDatabase.currentVersion()}) is higher then the new db(${update.newVersion})"
            )
        }

        // A negative total means the size is unknown, so a fixed 100 MB is required as a worst
        // case. A zero total falls through to the space check, and its require would throw there.
        val bytesRequired = when {
            //If the total size is unknown assume 100MB for the worst case.
            update.source.bytesTotal < 0L -> MB_100
            else -> update.source.bytesTotal
        }

        /**
         * Check if we the size we need, if not purge the oldest databases
         */
        if (!hasEnoughSpaceAvailable(folder, bytesRequired)) {
            // A cutoff of Long.MAX_VALUE makes every other group old enough to remove, keeping
            // only the current group, so the second check can pass.
            cleanUpGroups(databaseState.value?.group, Long.MAX_VALUE)
        }
        /**
         * Check if we have the size we need, if not stop update.
         */
        if (!hasEnoughSpaceAvailable(folder, bytesRequired)) {
            throw NoAvailableFileSpaceError(
                "Not enough free file space, need $bytesRequired bytes"
            )
        }
        // Progress from the source is relayed into this channelFlow by a separate coroutine in the
        // manager scope, so it runs while writeAll blocks. It must be cancelled and joined on both
        // paths, or it would keep sending into a closed channel.
        val progressForwarder = scope.launch {
            for (progress in update.source.progress) {
                send(progress)
            }
        }
        var outputSink: BufferedSink? = null
        var newFile: File? = null
        try {
            val parentDir = File(folder, update.group).apply { mkdirs() }
            val path = fileNamer.get(update.newVersion)
            val file = File(parentDir, path)
            // Any existing file for this version is removed first, so the new data is written to a
            // fresh file rather than over old content.
            if (file.exists()) {
                file.delete()
            }
            newFile = file
            with(file.sink().buffer()) {
                outputSink = this
                writeAll(update.source)
                flush()
            }
            // The password is stored before opening, because the factory may need it to open the
            // new file.
            passwordStorage.set(file, update.password)
            val newDatabase = databaseFactory.open(update.group, file)
                ?: throw InvalidDatabaseError()
            // For another group the new file is only saved on disk. The current database is
            // replaced only when the update targets the open group.
            if (currentGroupUpdate) {
                setDatabase(newDatabase)
            }
        } catch (ex: Throwable) {
            val error = FullDatabaseUpdateError(ex.message, ex)
            progressForwarder.cancelAndJoin()

            outputSink?.closeQuietly()
            newFile?.let { if (it.delete()) passwordStorage.remove(it) }
            update.source.closeQuietly()
            throw error
        }
        progressForwarder.cancelAndJoin()

        outputSink?.closeQuietly()
        update.source.closeQuietly()
    }

    /**
     * Applies the full diff given any database.
     */
    protected fun diffUpdate(currentDatabase: Database?, update: Update.Diff, currentGroupUpdate: Boolean): Flow<Progress> {
       return channelFlow {
           // A diff only applies on top of the exact required version. No database, or any other
           // version, fails before anything runs.
           if (currentDatabase == null || currentDatabase.currentVersion() != update.requiredVersion) {
               throw RequiredDatabaseNotFoundError("Required database version ${update.requiredVersion} not found")
           }
           try {
               // All statements run in one transaction, so a failing statement leaves the database
               // at its previous version. The progress total is the statement count, for example
               // 40 statements gives 0/40 up to 40/40.
               currentDatabase.runTransaction { driver, _ ->
                   var progress = Progress(
                       current = 0,
                       total = update.statements.size.toLong()
                   )

                   // trySend does not suspend inside the blocking transaction. If the collector is
                   // slow, progress values can be dropped.
                   trySend(progress)
                   for (statement in update.statements) {
                       driver.execute(
                           identifier = null,
                           sql = statement,
                           parameters = 0,
                           binders = null
                       )
                       progress = progress.copy(
                           current = progress.current + 1
                       )
                       trySend(progress)
                   }
               }
           } catch (ex: Throwable) {
               throw DiffDatabaseUpdateError(cause = ex)
           }

           // The statements themselves are expected to raise the version. A version still below
           // newVersion after commit counts as a failed update.
           val newVersion = currentDatabase.currentVersion()
           if (newVersion < update.newVersion) {
               throw RequiredDatabaseNotFoundError(
                   message = "Database version was not changed with the diff update"
               )
           }
           if (currentGroupUpdate) {
               setDatabase(currentDatabase)
           }
       }
    }

    /**
     * Opens the latest version of the given group's database, or null if there is none.
     */
    @Throws(DatabaseError::class)
    public fun openDatabase(group: String): Database? {
        val parentFolder = File(folder, group)
        // A group with no versioned file yields null, and the folder is not created in that case.
        val version = fileNamer.maxVersion(parentFolder) ?: return null
        parentFolder.mkdirs()
        val file = File(parentFolder, fileNamer.get(version))
        return (databaseFactory.open(group, file)) ?: return null
    }

    /**
     * Cleans up any old versions of the database no longer in use.
     *
     * @param group database group to cleanup.
     */
    public suspend fun cleanUp(group: String) {
        withContext(scope.coroutineContext) {
            val parentFolder = File(folder, group)
            val version = fileNamer.maxVersion(parentFolder)
            val oldFiles = parentFolder.listFiles(
                fileNamer.cleanupFilter(version)
            )
                ?.toSet() ?: emptySet()
            // Files of databases still held in previousDatabases are excluded from deletion while
            // in use.
            val notDeletedFiles = previousDatabases.keys.mapNotNull {
                it.path?.let { dbPath -> File(dbPath) }
            }
                .toSet()

            (oldFiles - notDeletedFiles).forEach {
                if (it.delete()) {
                    passwordStorage.remove(it)
                }
            }
        }
    }

    /**
     * Checks whether [path] has the bytes available or not.
     *
     * @param path the location to check.
     * @param bytesNeeded the bytes needed to be available.
     * @return true if enough bytes are available, otherwise false
     */
    protected fun hasEnoughSpaceAvailable(path: File, bytesNeeded: Long): Boolean {
        // Zero or negative byte counts are rejected, so callers must pass a positive size.
        require(bytesNeeded > 0) { "Need a positive number of bytes" }
        val stats = StatFs(path.path)
        // restat refreshes the statistics so free space reflects the writes and deletions just
        // made.
        stats.restat(path.absolutePath)
        return stats.availableBytes >= bytesNeeded
    }

    public data class UpdateRequest(val update: Update) {
        val deferred = CompletableDeferred<Flow<Progress>>()
    }

    public sealed class Update {
        public abstract val group: String
        public abstract val requiredVersion: Database.Version?
        public abstract val newVersion: Database.Version

        public data class FullDatabase(val source: ProgressSource, override val group: String, override val newVersion: Database.Version, val password: String? = null) : Update() {
            override val requiredVersion: Database.Version? = null

            override fun toString(): String {
                return "FullDatabase(group='$group', newVersion=$newVersion, requiredVersion=$requiredVersion)"
            }
        }

        public data class Diff(val statements: List<String>, override val group: String, override val newVersion: Database.Version, override val requiredVersion: Database.Version) : Update() {
            override fun toString(): String {
                return "Diff(group='$group', newVersion=$newVersion, requiredVersion=$requiredVersion)"
            }
        }
    }

    companion object {
        private const val TAG = "DatabaseManager"
        private const val MB_100 = (100 * 1024 * 1024).toLong()
    }
}
