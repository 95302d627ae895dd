package com.pritelor.library.feature.meetings.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingDataExtension
import io.reactivex.rxjava3.core.Observable

/**
 * The attendee's meetings, synced from the remote service into the user database.
 */
interface MeetingRepository {
    fun getAllMeetings(): Observable<List<Meeting>>

    fun getDataExtensions(ids: List<ObjectIdentifier>): Observable<List<MeetingDataExtension>>
}
