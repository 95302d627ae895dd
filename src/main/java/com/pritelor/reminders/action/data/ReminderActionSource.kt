/*
 * Adapts ReminderRepository to the ActionSource contract by wrapping each Reminder in a
 * ReminderActionModel. Update and batch-lookup streams stay reactive, while single reads and
 * writes block until the repository call inside runBlocking finishes. Found or saved reminders
 * carry the Toggle state. A missing reminder or a failed write gives an Error state around a bare
 * Reminder built from the identifier. Defaults use Unset and never touch the repository.
 */
package com.pritelor.reminders.action.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.feature.data.ReminderRepository
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx3.asObservable
import java.util.concurrent.TimeUnit

open class ReminderActionSource(private val repository: ReminderRepository) : ActionSource<ReminderActionModel> {

    override fun getUpdates(): Observable<ReminderActionModel> =
        repository.updates
            .map {
                ReminderActionModel(it, state = ReminderActionState.Toggle)
            }

    /**
     * Reminders arriving together are grouped by the buffer below, so 2500 in one window come out
     * as lists of 1000, 1000 and 500.
     */
    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<ReminderActionModel>> =
        repository.getReminders(objectIdentifiers)
            .map { reminder ->
                ReminderActionModel(reminder, state = ReminderActionState.Toggle)
            }
            .asObservable()
            // Batch emissions every 400 ms, at most 1000 per batch, and drop empty batches
            .buffer(400, TimeUnit.MILLISECONDS,1000)
            .filter { it.isNotEmpty() }

    override fun getAction(objectIdentifier: ObjectIdentifier): ReminderActionModel {
        // runBlocking holds the caller's thread until the repository returns, so the interface
        // gets a plain value rather than a suspending call.
        return runBlocking {
            val reminder = repository.getReminder(objectIdentifier)

            if (reminder != null) {
                ReminderActionModel(
                    reminder = reminder,
                    state = ReminderActionState.Toggle,
                )
            } else {
                // Error carries null here because a missing reminder raises no exception.
                ReminderActionModel(
                    Reminder(objectIdentifier = objectIdentifier),
                    state = ReminderActionState.Error(null),
                )
            }
        }
    }

    override fun setAction(updatedAction: ReminderActionModel): ReminderActionModel =
        runBlocking {
            try {
                repository.setReminder(updatedAction.reminder)
                updatedAction
            } catch (exception: Exception) {
                ReminderActionModel(
                    reminder = Reminder(objectIdentifier = updatedAction.objectIdentifier),
                    state = ReminderActionState.Error(exception),
                )
            }
        }

    override fun getDefaultAction(objectIdentifier: ObjectIdentifier): ReminderActionModel {
        val reminder =
            Reminder(
                objectIdentifier = objectIdentifier,
                status = ReminderStatus.ReminderOff,
            )

        return ReminderActionModel(
            reminder,
            state = ReminderActionState.Unset,
        )
    }
}
