package com.selbero.azimov.fragments.directmessage.data

import com.selbero.azimov.fragments.directmessage.data.model.DirectInboxMessage
import kotlinx.coroutines.flow.Flow

/**
 * The attendee's direct-message inbox as stored on the device.
 */
interface DirectInboxMessagesLocalDataSource {

    /** One entry per conversation of the event, newest first. */
    fun getDirectMessages(eventCode: String): Flow<List<DirectInboxMessage>>
}
