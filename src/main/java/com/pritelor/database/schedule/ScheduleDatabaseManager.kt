package com.pritelor.database.schedule

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.data.EmptyPasswordStorage
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asFlow

class ScheduleDatabaseManager(
    dispatcher: CoroutineDispatcher,
    appFolder: File,
    appInfoProvider: AppInfoProvider,
) : DatabaseManager(
    dispatcher = dispatcher,
    folder = File(appFolder, "schedule"),
    fileNamer = ScheduleFileNamer(),
    passwordStorage = EmptyPasswordStorage,
    databaseFactory = ScheduleDatabaseFactory(passwordStorage = EmptyPasswordStorage)
) {

    private val scope = CoroutineScope(dispatcher)

    init {
        scope.launch {
            // Created before any event code arrives so openDatabase has a folder to write into.
            folder.mkdirs()
            appInfoProvider
                .appInfo()
                .asFlow()
                .mapLatest { it.eventCode }
                .distinctUntilChanged()
                .scan<String?, String?>(null) { previousCode, eventCode ->
                    when {
                        // A null or empty code clears the current database instead of opening one;
                        // the scan still records it so no cleanup runs for it later.
                        eventCode.isNullOrEmpty() -> setDatabase(null)
                        else -> {
                            // Close the newly opened database if it could not be set as current
                            var dbToBeDeleted: Database? = null
                            try {
                                val database = openDatabase(eventCode).also {
                                    // Kept outside the try result so the catch can close a
                                    // database that opened but failed to become current.
                                    dbToBeDeleted = it
                                }
                                setDatabase(database)
                            } catch (e: Throwable) {
                                dbToBeDeleted?.close()
                                if (e is CancellationException) throw e
                                // The switch failed, so no folder is cleaned and the previous
                                // event stays the one to clean up after a later switch.
                                return@scan previousCode
                            }
                            // Runs once the new database is set, so the new event's folder is
                            // cleaned.
                            cleanUp(eventCode)
                        }
                    }

                    // Clean up the previous event's files after switching to the new database
                    if (!previousCode.isNullOrEmpty()) {
                        cleanUp(previousCode)
                    }
                    // The returned code becomes previousCode on the next emission, so each event's
                    // files are cleaned up once the following event is handled.
                    eventCode
                }
                .collect()
        }
    }
}
