/*
 * Moves schedule and attendee databases left in an older folder layout into their database
 * managers, then removes that folder. run looks for the legacy databases folder and reads the
 * event code. When a code is set, it starts both migrations at once on the IO dispatcher and waits
 * for both before deleting the folder. Each migration reads the old file path from global
 * preferences and removes that key at once. It then submits the file to its manager as a full
 * database update, but only when that manager has no current database. Failures from the update
 * are swallowed, and the old file is deleted and its group opened afterwards.
 */
package com.pritelor.database.data

import android.content.Context
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.io.ProgressSource
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.database.attendee.AttendeeDbVersion
import com.pritelor.database.schedule.ScheduleDbVersion
import com.selbero.azimov.model.Model
import com.selbero.azimov.util.MathUtil
import java.io.File
import java.util.Date
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.withContext
import okio.source

public class DatabaseLegacyMigration(
    private val context: Context,
    private val secureStorage: SecureStorage,
    private val appInfoProvider: AppInfoProvider,
    private val preferenceHelper: PreferenceHelper,
    private val scheduleDatabaseManager: DatabaseManager,
    private val attendeeDatabaseManager: DatabaseManager
) {

    public suspend fun run() {
        val dbFolder = File(Model.getAppFolder(context) + File.separator + "databases" + File.separator)
        // Without the folder there is nothing to migrate or delete.
        if (!dbFolder.exists()) return

        val eventCode = appInfoProvider.getAppInfo().eventCode

        // With a null or empty event code neither migration runs, yet the folder is still deleted
        // below.
        if (!eventCode.isNullOrEmpty()) {
            withContext(Dispatchers.IO) {
                awaitAll(
                    async { migrateScheduleDb(eventCode) },
                    async { migrateAttendeeDb(dbFolder, eventCode) }
                )
            }
        }

        dbFolder.deleteRecursively()
    }

    internal suspend fun migrateScheduleDb(eventCode: String) {
        val prefs = preferenceHelper.getPrefsGlobal()
        val versionKey = "db_path_key$eventCode"
        val targetPath = prefs.get(versionKey, null as String?)
        // The key is removed before any check, so a migration skipped here is not tried again on a
        // later call.
        prefs.remove(versionKey)

        // An existing schedule database takes priority, and the legacy file is then left to be
        // removed by the folder deletion in run.
        if (targetPath == null || scheduleDatabaseManager.currentDatabase() != null) return

        val file = File(targetPath)
        if (!file.exists()) return

        val update = DatabaseManager.Update.FullDatabase(
            source = ProgressSource(file.source(), file.length()),
            group = eventCode,
            newVersion = ScheduleDbVersion(1)
        )

        // The empty catch drops any failure from the update flow, and collect runs the update to
        // completion before the file is deleted and the group opened.
        scheduleDatabaseManager
            .submit(update)
            .catch { }
            .collect { }

        file.delete()
        scheduleDatabaseManager.open(eventCode)
    }

    internal suspend fun migrateAttendeeDb(dbFolder: File, eventCode: String) {

        run {
            val prefs = preferenceHelper.getPrefsGlobal()
            val path = prefs.get("pref_db_version_path", null as String?)
            prefs.remove("pref_db_version_path")
            prefs.remove("attendee_version_key")

            if (path != null && attendeeDatabaseManager.currentDatabase() == null) {
                val file = File(path)
                if (file.exists()) {
                    val pathStorage = secureStorage.getPreference(eventCode)
                    // The old file's password is stored under the SHA-256 of its path, in the
                    // secure preferences of the event. That entry is removed whether or not a
                    // password is found.
                    val pathHash = MathUtil.sha256(file.path)!!
                    val dbPassword = pathStorage.get(pathHash, null as String?)
                    pathStorage.remove(pathHash)
                    // Without a stored password the file is not submitted and stays until the
                    // folder is deleted.
                    if (dbPassword != null) {
                        val latch = DatabaseManager.Update.FullDatabase(
                            source = ProgressSource(file.source(), file.length()),
                            group = eventCode,
                            newVersion = AttendeeDbVersion(Date(0)),
                            password = dbPassword
                        )

                        attendeeDatabaseManager
                            .submit(latch)
                            .catch { }
                            .collect { }

                        file.delete()
                        attendeeDatabaseManager.open(eventCode)
                    }
                }
            }
        }

        // Remove leftover attendee databases together with their stored passwords
        val patternString = "(.+)_attendees\\.sqlite(\\d+).*"
        // For a name such as abc_attendees.sqlite3-journal, group 1 is abc. That group selects the
        // secure preference set from which the file's path-hash entry is removed before the file
        // is deleted.
        val pattern = Pattern.compile(patternString)
        dbFolder.listFiles().orEmpty().forEach { file ->
            pattern.matcher(file.name).let { matcher ->
                if (matcher.find()) {
                    matcher.group(1)?.let { group ->
                        val pathHash = MathUtil.sha256(file.path)
                        val pathStorage = secureStorage.getPreference(group)
                        pathStorage.remove(pathHash!!)
                        file.delete()
                    }
                }
            }
        }
    }
}
