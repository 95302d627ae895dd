package com.pritelor.library.feature.meetings.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.weakLazy
import com.pritelor.library.feature.meetings.api.LocalMeetingSource
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingDataExtension
import com.pritelor.library.feature.meetings.api.MeetingService
import com.pritelor.library.feature.meetings.api.RemoteMeetingException
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.rx3.rxObservable

open class DefaultMeetingRepository(
    protected open val meetingServiceProvider: () -> MeetingService,
    protected open val localSource: LocalMeetingSource,
    protected open val coroutineScope: CoroutineScope,
) : MeetingRepository {

    //region Properties

    /**
     * The sync channel; requests are handled one at a time by the sync job.
     */
    protected val syncChannel = Channel<SyncType>(Channel.CONFLATED)

    /**
     * The subject to send events on.
     */
    protected val subject = BehaviorSubject.createDefault(true)

    /**
     * The observable used to emit meeting events.
     */
    protected val meetingObservable by weakLazy {
        // Each signal from the subject re-reads the local source, blocking the emitting thread
        // until it returns; distinctUntilChanged drops re-reads that return an equal list.
        subject.map { runBlocking { localSource.get() } }
            .distinctUntilChanged()
    }

    //endregion

    //region Initialization

    /**
     * Registers with the bus and starts the sync job on the UI thread.
     */
    init {
        // Registration and job start are posted to the UI thread, so events published before that
        // runs are not heard by this instance.
        Util.runOnUiThread {
            BusProvider.register(this)
            createSyncJob()
        }
    }

    //endregion

    //region Otto Event Handlers

    /**
     * Sync All Data broadcast was heard.
     */
    @Suppress("UNUSED")
    @Subscribe
    open fun onAttendeeSyncAllData(syncAllData: AttendeeApi.OnAttendeeSyncAllData) {
        coroutineScope.launch {
            syncChannel.send(SyncType.FETCH_REMOTE)
        }
    }

    /**
     * Sync Agenda Data broadcast was heard.
     */
    @Suppress("UNUSED")
    @Subscribe
    open fun onAttendeeSyncAgendaData(syncAgendaData: AttendeeApi.OnAttendeeSyncAgendaData) {
        coroutineScope.launch {
            syncChannel.send(SyncType.FETCH_REMOTE)
        }
    }

    //endregion

    //region Methods

    /**
     * Create the sync job for this [MeetingRepository].
     */
    protected open fun createSyncJob() {
        val handler = CoroutineExceptionHandler { _, throwable ->
            Log.d(TAG, "Error in sync job", throwable)
        }
        // One consumer handles the channel in order, so a fetch and a clear never run at the same
        // time. Any exception not caught below ends this loop, and no later sync is handled.
        coroutineScope.launch(handler) {
            for (sync in syncChannel) {
                when (sync) {
                    SyncType.FETCH_REMOTE -> fetchRemote()
                    SyncType.CLEAR -> clearLocal()
                }
            }
        }
    }

    /**
     * Fetch data from the remote API.
     */
    protected suspend fun fetchRemote() {
        // Only RemoteMeetingException is caught here; on that failure the stored meetings stay as
        // they were and no signal is sent.
        try {
            val meetings = meetingServiceProvider().getMeetings()

            localSource.set(meetings)

            sendLocal()
        } catch (exception: RemoteMeetingException) {
            Log.d(TAG, "Caught exception during remote fetch", exception)
        }
    }

    /**
     * Clear local data.
     */
    protected suspend fun clearLocal() {
        // Storing an empty list, rather than leaving the old data, makes subscribers see an empty
        // meeting list after logout.
        localSource.set(listOf())
        sendLocal()
    }

    /**
     * Signal the subject so that local meetings are emitted again.
     */
    protected fun sendLocal() {
        subject.onNext(true)
    }

    /**
     * Handle attendee log out.
     */
    @Suppress("UNUSED")
    @Subscribe
    open fun onAttendeeLogout(
        attendeeLogout: AttendeeApi.OnAttendeeLogout,
    ) {
        val handler = CoroutineExceptionHandler { _, throwable ->
            Log.d(TAG, "Logout error in repo", throwable)
        }
        coroutineScope.launch(handler) {
            syncChannel.send(SyncType.CLEAR)
        }
    }

    //endregion

    //region MeetingRepository Implementation

    override fun getAllMeetings(): Observable<List<Meeting>> {
        return meetingObservable
    }

    override fun getDataExtensions(ids: List<ObjectIdentifier>): Observable<List<MeetingDataExtension>> {
        // This emits one snapshot of the extensions and then completes; later syncs do not re-emit
        // it.
        return rxObservable {
            send(localSource.getDataExtensions(ids))
        }
    }

    //endregion

    //region Companion Object

    companion object {

        //region Properties

        /**
         * The tag used for logging with [DefaultMeetingRepository].
         */
        const val TAG = "DefaultMeetingRepo"

        //endregion
    }

    //endregion

    // region Sync Type

    /**
     * The types of syncs we encounter.
     */
    protected enum class SyncType {
        FETCH_REMOTE, CLEAR
    }

    //endregion
}
