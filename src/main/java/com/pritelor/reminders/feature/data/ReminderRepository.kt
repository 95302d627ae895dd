package com.pritelor.reminders.feature.data

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.reminders.feature.data.local.LocalReminderSource
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.service.ReminderService

import io.reactivex.rxjava3.core.Observable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asObservable

/**
 * Repository that coordinates local and remote reminders.
 *
 * @param localSource local persistence layer that stores reminder state.
 * @param reminderService remote service used to sync reminder changes.
 * @param coroutineScope scope used for background synchronization.
 */
open class ReminderRepository(
    internal val localSource: LocalReminderSource,
    internal val reminderService: ReminderService,
    private val coroutineScope: CoroutineScope
) {

    /**
     * No replay or buffer is configured, so emit suspends until subscribers take the value and
     * late subscribers miss earlier changes.
     */
    private val onReminderChange = MutableSharedFlow<Reminder>()

    /**
     * Emits reminder changes as they are recorded.
     */
    open val updates: Observable<Reminder>
        get() = onReminderChange.asObservable()

    /**
     * Loads reminders from local storage.
     *
     * @param objectIdentifiers identifiers to fetch.
     * @return flow of reminders from the local source.
     */
    open fun getReminders(
        objectIdentifiers: List<ObjectIdentifier>
    ): Flow<Reminder> {
        // Reads local data only; nothing here triggers a remote fetch.
        return localSource.getReminders(objectIdentifiers)
    }

    /**
     * Returns the current reminder state for an identifier.
     *
     * @param linkedObject identifier to query.
     * @return reminder state recorded locally.
     */
    open suspend fun getReminder(linkedObject: ObjectIdentifier): Reminder? {
        return localSource.getReminder(linkedObject)
    }

    /**
     * Persists a reminder update and propagates remote changes asynchronously.
     *
     * @param reminder reminder to save.
     * @return the stored reminder as returned by the local source.
     */
    open suspend fun setReminder(reminder: Reminder): Reminder {
        // The local write completes first, so callers get the stored value without waiting on the
        // network.
        return localSource.setReminder(
            reminder,
        ).also {
            // The remote sync is launched in the repository scope and not awaited; it sends the
            // input reminder, not the stored one, and its failure does not affect the returned
            // value.
            coroutineScope.launch { reminderService.setReminder(reminder) }
            // Observers are notified with the locally stored reminder after the remote call is
            // launched.
            onReminderChange.emit(it)
        }
    }
}
