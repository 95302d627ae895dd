/*
 * Declares the local storage contract for attendee journey activities: activity lists are saved
 * and read per nullable listId, activity statuses that are still unsynced are read back and then
 * marked synced or not in bulk, and each list has its own cache expiry check and reset.
 */
package com.pritelor.library.feature.discover.data.local.attendeejourney

import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityStatusDTO

interface AttendeeJourneyLocalSource {
    suspend fun getAttendeeJourneyActivity(activityId: String?): Response<List<AttendeeJourneyActivityDTO>>
    suspend fun getAttendeeJourneyActivities(count: Int? = null, listId: String?): Response<List<AttendeeJourneyActivityDTO>>

    suspend fun saveActivitiesList(activitiesList: List<AttendeeJourneyActivityDTO>, listId: String?)
    suspend fun getUnsyncedActivityStatuses(): Response<List<AttendeeJourneyActivityStatusDTO>>
    suspend fun updateLocalStatusForActivities(activityStatusList: List<AttendeeJourneyActivityStatusDTO>, synced: Boolean)


    /**
     * Unlike the data calls, these two are not suspend functions, so code outside a coroutine can
     * call them.
     */
    fun isCacheExpired(listId: String?): Boolean
    fun updateCacheExpire(listId: String?)
}
