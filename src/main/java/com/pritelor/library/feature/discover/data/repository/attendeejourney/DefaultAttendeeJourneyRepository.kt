/*
 * Serves attendee journey activities from a local store, and refreshes that store from a remote
 * source when a list's cache has expired and the device is online. A read may first fetch the
 * remote list and save it locally. It then pushes unsynced statuses and waits for that push to
 * finish before reading the list back. A status update is written locally as unsynced first, then
 * sent in a background batch job on the repository's own IO scope. Once the push succeeds, the
 * returned statuses are marked synced, the cache expiry is renewed and the remote data version is
 * stored. All callers share the batchRequestJob field.
 */
package com.pritelor.library.feature.discover.data.repository.attendeejourney

import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.local.attendeejourney.AttendeeJourneyLocalSource
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyActivityDTO
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyRequest
import com.pritelor.library.feature.discover.data.model.attendeejourney.AttendeeJourneyStatusDataDTO
import com.pritelor.library.feature.discover.data.remote.attendeejourney.AttendeeJourneyRemoteSource
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal open class DefaultAttendeeJourneyRepository(
    private val remoteSource: AttendeeJourneyRemoteSource,
    private val localSource: AttendeeJourneyLocalSource,
    private val networkUtil: ScheduleNetworkUtil = DefaultScheduleNetworkUtil(),
    private val requestDelayMs: Long = 5000L,
    private val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.IO)
) : AttendeeJourneyRepository {
    /**
     * Holds the latest batch push. A new push is launched only when this is null or no longer
     * active, so at most one push runs at a time.
     */
    private var batchRequestJob: Job? = null

    override suspend fun getAttendeeJourneyActivities(
        request: AttendeeJourneyRequest.FindActivities
    ): Response<List<AttendeeJourneyActivityDTO>> {
        return try {
            // Starts as Idle so the check below can tell whether a remote sync was tried at all.
            var syncResponse: Response<List<AttendeeJourneyActivityDTO>>? = Response.Idle
            if (localSource.isCacheExpired(request.listId) && networkUtil.isInternetConnected()) {
                syncResponse =
                    updateAttendeeJourneyActivities(listId = request.listId)
            }

            val response =
                localSource.getAttendeeJourneyActivities(
                    count = request.count,
                    listId = request.listId
                )
            // When the local store has nothing, the sync result is returned instead, but only if
            // it is an Error or a Success. For example, a failed remote fetch surfaces as its
            // Error rather than as a bare NotFound.
            if (response == Response.NotFound &&
                syncResponse != Response.Idle &&
                (syncResponse is Response.Error || syncResponse is Response.Success)
            ) {
                syncResponse
            } else if (response == Response.NotFound) {
                Response.NotFound
            } else {
                response
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Response.Error(
                "An unexpected error occurred",
                throwable = e
            )
        }
    }

    override suspend fun updateAttendeeJourneyActivityStatus(
        request: AttendeeJourneyRequest.UpdateActivity
    ): Response<List<AttendeeJourneyActivityDTO>> {
        // The status is saved with synced = false before any push, so the local list shows it even
        // when offline.
        localSource.updateLocalStatusForActivities(listOf(request.statuses), false)

        if (localSource.isCacheExpired(request.listId)) {
            // The push waits requestDelayMs (5000 ms by default), so updates made in that window
            // go out in one batch. This call does not wait for the push, so the list returned
            // below may still hold unsynced statuses.
            syncStatus(listId = request.listId, addDelay = true)
        }

        return localSource.getAttendeeJourneyActivities(listId = request.listId)
    }

    override suspend fun getAttendeeJourneyActivity(
        request: AttendeeJourneyRequest.FindActivity
    ): Response<List<AttendeeJourneyActivityDTO>> {
        return try {
            // Reads only the local store and never triggers a remote refresh.
            val localResponse = localSource.getAttendeeJourneyActivity(activityId = request.id)
            if (localResponse == Response.NotFound) {
                Response.NotFound
            } else {
                localResponse
            }
        } catch (e: Exception) {
            Response.Error(
                "An unexpected error occurred",
                throwable = e
            )
        }
    }

    /**
     * The block's value, which becomes the method's result, is the local list returned by
     * syncStatus, not the remote fetch response. The fetched list is saved only on Success, but
     * the status sync runs either way.
     */
    private suspend fun updateAttendeeJourneyActivities(listId: String) = coroutineScope {
        val response =
            async {
                remoteSource.getAttendeeJourneyActivities(listId = listId)
            }
        response.await().apply {
            if (this is Response.Success) {
                localSource.saveActivitiesList(
                    activitiesList = this.data,
                    listId = listId
                )
            }
        }

        // waitForRemote = true makes syncStatus join the push, so the list read afterwards
        // reflects its result.
        async {
            syncStatus(
                listId = listId,
                waitForRemote = true
            )
        }.await()
    }

    private suspend fun syncStatus(
        listId: String?,
        addDelay: Boolean = false,
        waitForRemote: Boolean = false
    ): Response<List<AttendeeJourneyActivityDTO>> {
        // When offline, no push is attempted and the current local list is returned.
        if (!networkUtil.isInternetConnected()) {
            return localSource.getAttendeeJourneyActivities(listId = listId)
        }
        // Only one batch push runs at a time; later calls reuse the active job.
        if (batchRequestJob == null || batchRequestJob?.isActive == false) {
            // The job runs in the repository's scope rather than the caller's, so it keeps running
            // if the caller is cancelled.
            batchRequestJob = scope.launch {
                if (addDelay) {
                    delay(timeMillis = requestDelayMs)
                }
                val unsyncedActivityStatuses = localSource.getUnsyncedActivityStatuses()
                val body =
                    if (unsyncedActivityStatuses is Response.Success) {
                        AttendeeJourneyStatusDataDTO(
                            dataVersion = remoteSource.lastDataVersion,
                            statuses = unsyncedActivityStatuses.data
                        )
                    } else {
                        // When unsynced statuses cannot be read, a default body built by the
                        // no-argument constructor is sent instead.
                        AttendeeJourneyStatusDataDTO()
                    }

                val remoteStatusUpdateResponse =
                    remoteSource.updateAttendeeJourneyActivityStatus(body = body)

                // On failure nothing is marked synced, so those statuses stay pending for a later
                // push.
                if (remoteStatusUpdateResponse is Response.Success<AttendeeJourneyStatusDataDTO>) {
                    val list = remoteStatusUpdateResponse.data.statuses

                    localSource.updateLocalStatusForActivities(
                        activityStatusList = list,
                        synced = true
                    )
                    localSource.updateCacheExpire(listId = listId)

                    remoteSource
                        .storeDataVersion(
                            newVersion = remoteStatusUpdateResponse.data.dataVersion
                        )
                }
            }
        }
        if (waitForRemote) {
            // If a push was already active, this joins that existing job, which may still be in
            // its delay.
            batchRequestJob?.join()
        }
        return localSource.getAttendeeJourneyActivities(listId = listId)
    }

    companion object {
        internal const val TAG = "DefaultAttendeeJourneyRepository"
    }
}
