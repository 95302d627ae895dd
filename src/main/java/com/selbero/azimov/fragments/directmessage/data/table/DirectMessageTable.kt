package com.selbero.azimov.fragments.directmessage.data.table

/**
 * Columns of the user database's DirectMessages table (created with
 * com.selbero.azimov.model.userData.DirectMessages) as the inbox reads them: the head, then the
 * conversation's last message, then the tail.
 */
object DirectMessageTable {

    /** 0 id, 1 other attendee serial. */
    @JvmField
    val PROJECTION_QUERY_HEAD = arrayOf("_id", "other_attendee_serial")

    /** 3 message count, 4 read count, 5 newest time. */
    @JvmField
    val PROJECTION_QUERY_TAIL = arrayOf("count(*)", "sum(read)", "max(timestamp) as timestamp")
}
