/*
 * Checks that a schedule database first downloaded whole from EventBackendServer and then updated
 * from the server's change list ends at version 2 and holds both sessions. setUp seeds event conf1
 * with one session before the server starts. The test then adds a second session, so the second
 * update request must come back as a Diff. DatabaseManager is made concrete through an empty
 * anonymous subclass, and each flow returned by submit is collected to completion before the
 * database is read.
 */
package com.pritelor.database

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.galnevel.cestech.standin.EventBackendServer
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.data.EmptyPasswordStorage
import com.pritelor.database.schedule.ScheduleDatabaseFactory
import com.pritelor.database.schedule.ScheduleDatabaseService
import com.pritelor.database.schedule.ScheduleDbVersion
import com.pritelor.database.schedule.ScheduleFileNamer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import net.zetetic.database.sqlcipher.SQLiteDatabase
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScheduleDatabaseDiffUpdateTest {

    private lateinit var server: EventBackendServer
    private lateinit var folder: File

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        folder = File(context.filesDir, "schedule")
        // Gives the schedule folder 1,000,000 total, free and available blocks under Robolectric,
        // so a free-space check on it finds room.
        ShadowStatFs.registerStats(folder, 1_000_000, 1_000_000, 1_000_000)
        server = EventBackendServer(File(context.cacheDir, "server"))
        // Seeded before start, so the first download holds only session 1 and reports version 1.
        server.addEvent("conf1", "Conference", "2026-12-14T09:00:00Z", "2026-12-16T18:00:00Z", "UTC", false)
        server.addSession("conf1", 1, "Opening", "2026-12-14T09:00:00Z", "2026-12-14T10:00:00Z", false)
        // Port 0 is passed rather than a fixed port; the test reads the address back through
        // server.url().
        server.start(0)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun downloadedDatabaseTakesTheServersChangeList() = runBlocking {
        // The empty object body is enough to instantiate DatabaseManager with the IO dispatcher,
        // the folder and the other parts.
        val manager = object : DatabaseManager(
            Dispatchers.IO, folder, ScheduleFileNamer(), EmptyPasswordStorage, ScheduleDatabaseFactory()
        ) {}
        val service = ScheduleDatabaseService(server.url(), OkHttpClient())

        // With no current version passed, the update fetches the whole database; !! fails the test
        // if no update comes back.
        manager.submit(service.update("conf1", null)!!).collect()
        val downloaded = manager.open("conf1")!!
        assertEquals(ScheduleDbVersion(1), downloaded.currentVersion())

        // A session added after the first download is what moves the server to version 2.
        server.addSession("conf1", 2, "Keynote", "2026-12-14T10:00:00Z", "2026-12-14T11:00:00Z", true)
        val update = service.update("conf1", downloaded.currentVersion())!!
        assertTrue(update is DatabaseManager.Update.Diff)
        manager.submit(update).collect()

        // The manager's current database is read, not the earlier downloaded handle, because the
        // Diff produces version 2.
        val current = manager.currentDatabase()!!
        assertEquals(ScheduleDbVersion(2), current.currentVersion())
        // The null cast selects the rawQuery overload; the sequence reads column 0 of each row
        // until moveToNext is false, and use closes the cursor.
        @Suppress("DEPRECATION")
        val names = (current.raw() as SQLiteDatabase).rawQuery("SELECT name FROM event ORDER BY serial", null as Array<String>?)
            .use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList() }
        // Ordering by serial puts Opening (1) before Keynote (2).
        assertEquals(listOf("Opening", "Keynote"), names)
    }
}
