/*
 * Handles the full-screen part of a reminder action: canRender claims only the permission-missing
 * and success states, and render dispatches on those two states. Success shows an optional popup
 * and hands back the same model. A missing permission asks the push notification helper to enable
 * notifications and reports a copied model whose state depends on the answer. The caller learns
 * each outcome only through the callback, which never runs when the helper answers null.
 */
package com.pritelor.reminders.action.view

import android.app.Activity

import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.core.notifications.PushNotificationHelper
import com.pritelor.reminders.action.ReminderActionState
import com.pritelor.reminders.action.data.ReminderActionModel
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder

/**
 * Takeover render for reminder actions to handle permission flow and success alerts.
 */
open class ReminderActionTakeOverRender(
    private val pushNotificationHelper: PushNotificationHelper
) : ActionTakeOverRender<ReminderActionModel> {

    /** @suppress */
    override fun canRender(action: ReminderActionModel): Boolean = when (action.state) {
        is ReminderActionState.PermissionMissing,
        is ReminderActionState.Success -> true

        else -> false
    }

    /**
     * Renders the takeover experience given the current state of the action.
     *
     * @param activity activity used for the permission request.
     * @param action current action model.
     * @param callback invoked with the next [ReminderActionModel].
     */
    override fun render(
        activity: Activity,
        action: ReminderActionModel,
        callback: (ReminderActionModel) -> Unit
    ) {
        // The interface's default render runs first, before any state-specific handling below.
        super.render(activity, action, callback)
        when (val state = action.state) {
            is ReminderActionState.Success -> showSuccessAlert(action, state, callback)
            is ReminderActionState.PermissionMissing -> requestPermission(activity, action, callback)
            else -> Unit
        }
    }

    /** @suppress */
    protected open fun showSuccessAlert(
        action: ReminderActionModel,
        state: ReminderActionState.Success,
        callback: (ReminderActionModel) -> Unit
    ) {
        // A null or empty message skips the popup, but the code still reaches the callback below
        // with the unchanged action.
        if (!state.message.isNullOrEmpty()) {
            AlertUtil.getPopupAlert().text(state.message).duration(IAlertBuilder.Duration.LONG)
                .show()
        }
        callback(action)
    }

    /** @suppress */
    protected open fun requestPermission(
        activity: Activity,
        action: ReminderActionModel,
        callback: (ReminderActionModel) -> Unit
    ) {
        // The helper's answer arrives in this lambda as a nullable Boolean, and each branch
        // decides whether callback runs at all.
        pushNotificationHelper.enable(activity) {
            when (it) {
                true -> {
                    // When permission is granted, the callback gets a copy in the Toggle state.
                    val nextAction = action.copy(
                        state = ReminderActionState.Toggle
                    )
                    callback(nextAction)
                }

                false -> {
                    // When permission is refused, the state becomes PermissionHandled instead of
                    // staying PermissionMissing, which canRender would claim again.
                    val nextAction = action.copy(
                        state = ReminderActionState.PermissionHandled
                    )
                    callback(nextAction)
                }

                // A null answer ends the flow without invoking callback, so no next model is
                // reported.
                null -> {}
            }
        }
    }
}
