/*
 * Turns one reminder action into a stream of action states. Unset or disabled actions pass through
 * unchanged, finished outcomes reset to Toggle, and a reminder that is off without push permission
 * gets PermissionMissing. Otherwise Loading is emitted, then the result of advancing the reminder.
 * The flow is cold and exposed as an RxJava Observable, so each subscription repeats these steps.
 */
package com.pritelor.reminders.action.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.core.notifications.PushNotificationHelper
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.action.data.ReminderActionModel
import com.pritelor.reminders.feature.data.model.Reminder
import com.pritelor.reminders.feature.data.model.ReminderStatus
import com.pritelor.reminders.feature.domain.ReminderUseCase
import com.pritelor.reminders.feature.exception.ReminderException
import com.pritelor.reminders.feature.semantics.ReminderSemantics

import io.reactivex.rxjava3.core.Observable

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx3.asObservable

open class ReminderActionUseCase(
    private val reminderUseCase: ReminderUseCase,
    private val config: ReminderActionConfig,
    private val semantics: ReminderSemantics,
    internal val pushNotificationHelper: PushNotificationHelper,
) : ActionInvokeUseCase<ReminderActionModel> {

    override fun invoke(action: ReminderActionModel): Observable<ReminderActionModel> =
        flow {
            // States that only need to be re-emitted or reset to Toggle, without touching the reminder
            when {
                action.state is ReminderActionState.Unset -> action
                action.reminder.status == ReminderStatus.ReminderDisabled -> action
                // Error, Success and PermissionHandled each become Toggle, so a shown outcome is
                // cleared without changing the reminder.
                action.state is ReminderActionState.Error ->
                    action.copy(state = ReminderActionState.Toggle)
                action.state is ReminderActionState.Success ->
                    action.copy(state = ReminderActionState.Toggle)
                action.state is ReminderActionState.PermissionHandled ->
                    action.copy(state = ReminderActionState.Toggle)

                else -> null
            }?.let {
                emit(it)
                // Leaving here stops the permission check and the update from running for these
                // states.
                return@flow
            }
            // The permission is checked only when the reminder is currently ReminderOff, so a
            // reminder that is on can still be toggled without it.
            if (!pushNotificationHelper.hasEnabledPermission() &&
                action.reminder.status == ReminderStatus.ReminderOff
            ) {
                emit(action.copy(state = ReminderActionState.PermissionMissing))
                return@flow
            }
            // Loading goes out before the suspending update, so subscribers see progress while it
            // runs.
            emit(action.copy(state = ReminderActionState.Loading))
            emit(updateReminder(action))
        }.asObservable()

    protected open suspend fun updateReminder(
        action: ReminderActionModel
    ): ReminderActionModel = try {
        val newReminder = reminderUseCase.updateToNextValue(action.reminder)
        action.copy(
            reminder = newReminder,
            state = reminderState(action.reminder, newReminder)
        )
    } catch (error: ReminderException) {
        // A ReminderException is kept as an Error state rather than failing the stream.
        action.copy(
            state = ReminderActionState.Error(error)
        )
    }

    protected open fun reminderState(
        previousReminder: Reminder,
        newReminder: Reminder
    ): ReminderActionState = when {
        // If the update returned an equal reminder, nothing changed, and this counts as an error.
        previousReminder == newReminder -> ReminderActionState.Error(ReminderException())
        else -> when (newReminder.status) {
            // The success message embeds the configured default timeframe as text; any status
            // other than on or off ends as Error.
            ReminderStatus.ReminderOn ->
                semantics.reminderSetSuccessMessage(config.reminderDefaultTimeframe().toString())
            ReminderStatus.ReminderOff -> semantics.reminderRemovedMessage()
            else -> null
        }?.let { ReminderActionState.Success(it) } ?: ReminderActionState.Error(ReminderException())
    }

}
