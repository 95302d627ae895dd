/*
 * Turns cursor rows into DirectInboxMessage values by column index. map reads a direct-message row
 * and skips column 0. addAttendeeDataToInboxMessage copies an existing message, adding the name
 * and picture from an attendee row.
 */
package com.selbero.azimov.fragments.directmessage.data.mapper

import android.database.Cursor
import com.selbero.azimov.fragments.directmessage.data.model.DirectInboxMessage

/**
 * Reads inbox entries from cursors over the DirectMessageTable and AttendeeTable projections.
 */
open class DirectInboxMessageMapperFromCursor {

    /**
     * Column 1, the other attendee's serial, is read as text into id; column 2 is the last
     * message, between head and tail.
     */
    open fun map(cursor: Cursor) = DirectInboxMessage(
        id = cursor.getString(1),
        lastMessage = cursor.getString(2),
        count = cursor.getInt(3),
        readCount = cursor.getInt(4),
        timestamp = cursor.getString(5)
    )

    /**
     * copy keeps every other field, so the counts and the time set by map survive.
     */
    open fun addAttendeeDataToInboxMessage(cursor: Cursor, message: DirectInboxMessage) = message.copy(
        firstName = cursor.getString(0),
        lastName = cursor.getString(1),
        pictureUrl = cursor.getString(2)
    )
}
