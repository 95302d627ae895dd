/*
 * Builds two SQLCipher databases in the cache folder: the user's DirectMessages table, and
 * attendee, permission and link tables. Both are handed as single-item Observables to
 * DefaultDirectInboxMessagesLocalDataSource. Each test reads getDirectMessages for one event and
 * takes the first emission in which some entry has a first name. The first test checks grouping,
 * order, last message, name and count. The second checks that a name is given only to an attendee
 * holding a permission from the list passed in.
 */
package com.selbero.azimov.fragments.directmessage.data

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.selbero.azimov.fragments.directmessage.data.mapper.DirectInboxMessageMapperFromCursor
import com.selbero.azimov.model.userData.DirectMessages
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.zetetic.database.sqlcipher.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The inbox lists one entry per conversation of the event, newest first, with its last message and
 * the other attendee's name from the attendee database.
 */
@RunWith(RobolectricTestRunner::class)
class DefaultDirectInboxMessagesLocalDataSourceTest {

    @Test
    fun conversationsOfTheEventNewestFirstWithTheOtherAttendee() = runBlocking {
        val folder = ApplicationProvider.getApplicationContext<Context>().cacheDir
        val user = SQLiteDatabase.openOrCreateDatabase(File(folder, "user.db"), null)
        user.execSQL(DirectMessages.CREATE_TABLE)
        // Conversation 7 has two messages, one of them sent, and conversation 8 has one. The row
        // for 9 belongs to another event id, so it must not appear in the inbox.
        user.execSQL("INSERT INTO DirectMessages (other_attendee_serial, sent, pid, message, timestamp, read) VALUES" +
            " (7, 0, 'conf1', 'Hi', '2026-12-14 09:00:00', 1)," +
            " (7, 1, 'conf1', 'See you at the keynote', '2026-12-14 09:05:00', 1)," +
            " (8, 0, 'conf1', 'Coffee?', '2026-12-14 10:00:00', 0)," +
            " (9, 0, 'other', 'Elsewhere', '2026-12-14 11:00:00', 0)")
        val attendees = SQLiteDatabase.openOrCreateDatabase(File(folder, "attendee.db"), null)
        attendees.execSQL("CREATE TABLE attendee (serial INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, picture_url TEXT)")
        attendees.execSQL("CREATE TABLE permission (serial INTEGER PRIMARY KEY, permission TEXT)")
        attendees.execSQL("CREATE TABLE attendee_permission_links (attendee INTEGER, permission INTEGER)")
        // There are no permission rows here, and the data source below gets an empty permission
        // list.
        attendees.execSQL("INSERT INTO attendee VALUES (7, 'Ada', 'Lovelace', NULL), (8, 'Bob', 'Byte', NULL)")

        // The last argument is the list of permission names: empty here, and holding staff in the
        // second test.
        val source = DefaultDirectInboxMessagesLocalDataSource(
            Observable.just(user), Observable.just(attendees), DirectInboxMessageMapperFromCursor(), null, emptyList()
        )
        // The first call suspends until an emission has at least one entry with a first name.
        val inbox = source.getDirectMessages("conf1").first { list -> list.any { it.firstName != null } }

        // Ids are the other attendee's serial as text. Conversation 8 comes first because its only
        // message is later than both of conversation 7's.
        assertEquals(listOf("8", "7"), inbox.map { it.id })
        // For conversation 7 the later message wins, even though the user sent it.
        assertEquals(listOf("Coffee?", "See you at the keynote"), inbox.map { it.lastMessage })
        assertEquals(listOf("Bob", "Ada"), inbox.map { it.firstName })
        // Counts match the rows per conversation: two for 7 and one for 8.
        assertEquals(listOf(1, 2), inbox.map { it.count })
    }

    @Test
    fun otherAttendeeShownOnlyWithAPermissionTheUserHolds() = runBlocking {
        val folder = ApplicationProvider.getApplicationContext<Context>().cacheDir
        val user = SQLiteDatabase.openOrCreateDatabase(File(folder, "user.db"), null)
        user.execSQL(DirectMessages.CREATE_TABLE)
        user.execSQL("INSERT INTO DirectMessages (other_attendee_serial, sent, pid, message, timestamp, read) VALUES" +
            " (7, 0, 'conf1', 'Hi', '2026-12-14 09:00:00', 1), (8, 0, 'conf1', 'Coffee?', '2026-12-14 10:00:00', 0)")
        val attendees = SQLiteDatabase.openOrCreateDatabase(File(folder, "attendee.db"), null)
        attendees.execSQL("CREATE TABLE attendee (serial INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, picture_url TEXT)")
        attendees.execSQL("CREATE TABLE permission (serial INTEGER PRIMARY KEY, permission TEXT)")
        attendees.execSQL("CREATE TABLE attendee_permission_links (attendee INTEGER, permission INTEGER)")
        attendees.execSQL("INSERT INTO attendee VALUES (7, 'Ada', 'Lovelace', NULL), (8, 'Bob', 'Byte', NULL)")
        attendees.execSQL("INSERT INTO permission VALUES (1, 'staff'), (2, 'vip')")
        // Attendee 7 holds staff, which is in the list given to the data source, while attendee 8
        // holds only vip.
        attendees.execSQL("INSERT INTO attendee_permission_links VALUES (7, 1), (8, 2)")

        val source = DefaultDirectInboxMessagesLocalDataSource(
            Observable.just(user), Observable.just(attendees), DirectInboxMessageMapperFromCursor(), null, listOf("staff")
        )
        val inbox = source.getDirectMessages("conf1").first { list -> list.any { it.firstName != null } }

        assertEquals(listOf("8", "7"), inbox.map { it.id })
        // Attendee 8's conversation is still listed, but without a name, since vip is not among
        // the allowed permissions.
        assertEquals(listOf(null, "Ada"), inbox.map { it.firstName })
    }
}
