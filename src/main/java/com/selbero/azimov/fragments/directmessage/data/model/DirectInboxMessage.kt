package com.selbero.azimov.fragments.directmessage.data.model

/**
 * A conversation in the inbox: the other attendee ([id], their serial), its last message, how many
 * messages it holds and how many of them were read, the time of the newest, and the other
 * attendee's name and picture once read from the attendee database.
 */
data class DirectInboxMessage(
    val id: String,
    val lastMessage: String?,
    val count: Int,
    val readCount: Int,
    val timestamp: String?,
    val firstName: String? = null,
    val lastName: String? = null,
    val pictureUrl: String? = null
)
