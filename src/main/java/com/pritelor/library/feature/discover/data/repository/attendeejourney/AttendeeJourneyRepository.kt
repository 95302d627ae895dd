package com.pritelor.library.feature.discover.data.repository.attendeejourney

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyRequest
import com.selbero.azimov.Controller

/**
 * The attendee-journey checklists: read from the user database, refreshed from the service when
 * the cache expired, the attendee's statuses stored at once and synced in batches.
 */
interface AttendeeJourneyRepository {
    suspend fun getAttendeeJourneyActivities(
        request: AttendeeJourneyRequest.FindActivities
    ): Response<List<AttendeeJourneyActivityDTO>>

    suspend fun updateAttendeeJourneyActivityStatus(
        request: AttendeeJourneyRequest.UpdateActivity
    ): Response<List<AttendeeJourneyActivityDTO>>

    suspend fun getAttendeeJourneyActivity(
        request: AttendeeJourneyRequest.FindActivity
    ): Response<List<AttendeeJourneyActivityDTO>>
}

/** Whether the device can reach the service now. */
interface ScheduleNetworkUtil {
    fun isInternetConnected(): Boolean
}

/** The active network has internet capability. */
open class DefaultScheduleNetworkUtil(
    protected val context: () -> Context = { Controller.getContext() }
) : ScheduleNetworkUtil {
    override fun isInternetConnected(): Boolean {
        val cm = context().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
