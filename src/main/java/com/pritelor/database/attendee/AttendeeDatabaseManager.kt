/*
 * Keeps the current attendee database in step with the event code from AppInfoProvider, using an
 * attendee subfolder of the app folder. On construction, a coroutine on the given dispatcher
 * creates the folder and then follows each distinct event code. A non-empty code opens that code's
 * database, sets it as current and calls cleanUp for it, while an empty or null code clears the
 * current database. scan carries the previous code forward, and cleanUp runs for it when it was
 * non-empty.
 */
package com.pritelor.database.attendee

import com.pritelor.core.model.AppInfoProvider
import com.pritelor.database.data.Database
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.data.DatabasePasswordStorage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asFlow
import java.io.File

internal class AttendeeDatabaseManager(
    dispatcher: CoroutineDispatcher,
    appFolder: File,
    appInfoProvider: AppInfoProvider,
    passwordStorage: DatabasePasswordStorage
) : DatabaseManager(
    dispatcher,
    File(appFolder, "attendee"),
    AttendeeFileNamer(),
    passwordStorage,
    AttendeeDatabaseFactory(passwordStorage)
) {

    private val scope = CoroutineScope(dispatcher)

    init {
        // Start by listening app info event code changes
        scope.launch {
            // First ensure folder exists
            folder.mkdirs()

            // distinctUntilChanged drops repeats, so the same event code emitted again opens
            // nothing.
            appInfoProvider.appInfo()
                .asFlow()
                .mapLatest { it.eventCode }
                .distinctUntilChanged()
                .scan<String?, String?>(null) { previousEventCode, eventCode ->
                    if (!eventCode.isNullOrEmpty()) {
                        // If provided, always open and clear
                        var db: Database? = null
                        // Failures in opening or setting are swallowed. If the database opened but
                        // setDatabase failed, it is closed here.
                        runCatching {
                            db = openDatabase(eventCode)
                            setDatabase(db)
                        }.onFailure {
                            db?.close()
                        }
                        // Runs even when opening failed.
                        cleanUp(eventCode)
                    } else {
                        // If not provided, remove current database
                        setDatabase(null)
                    }

                    // Clean up obsolete databases
                    if (!previousEventCode.isNullOrEmpty()) {
                        cleanUp(previousEventCode)
                    }
                    // Returning the code makes it previousEventCode next time; codes A then B call
                    // cleanUp(A) once B arrives.
                    eventCode
                }
                .collect { }
        }
    }
}
