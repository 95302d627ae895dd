package com.pritelor.library.feature.meetings.api

import java.time.ZonedDateTime

/**
 * A meeting of the attendee, as fetched by a [MeetingService] and stored in the user database.
 */
data class Meeting(
    val id: String,
    val name: String,
    val timeStart: ZonedDateTime,
    val timeStop: ZonedDateTime,
    val location: String?,
    val color: String? = null,
    val topRightImage: String? = null,
    val description: String? = null,
    val dataExtensions: List<MeetingDataExtension>? = null,
)

/**
 * One extra key/value of a meeting, with an optional title, subtitle and picture.
 */
data class MeetingDataExtension(
    val meetingId: String,
    val key: String,
    val value: String?,
    val title: String?,
    val subtitle: String?,
    val pictureUrl: String?,
)

/**
 * The remote source of the attendee's meetings.
 */
interface MeetingService {
    suspend fun getMeetings(): List<Meeting>
}

/**
 * Thrown by a [MeetingService] when the remote meetings can't be fetched.
 */
class RemoteMeetingException(message: String?, cause: Throwable? = null) : Exception(message, cause)

/**
 * The meetings stored in the user database.
 */
interface LocalMeetingSource {
    suspend fun get(): List<Meeting>

    suspend fun set(meetings: List<Meeting>)

    suspend fun getDataExtensions(ids: List<com.pritelor.core.model.ObjectIdentifier>): List<MeetingDataExtension>
}
