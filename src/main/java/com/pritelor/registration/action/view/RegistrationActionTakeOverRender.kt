/*
 * Shows the result of a registration action once it has reached an outcome or needs the user to
 * confirm something, then reports the next model through the callback. `canRender` lets through
 * the four states that `render` dispatches on. Success and most errors show a short popup, then
 * call back after a fixed delay. Conflicted and UnregisterRequested open a two-button dialog, and
 * the choice becomes a new state on a copied model. Authentication errors are handed to the
 * injected login flow together with the callback. Every delayed callback runs on one main-thread
 * scope owned by the instance.
 */
package com.pritelor.registration.action.view

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictRegistrationException
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.feature.semantics.RegistrationSemantics
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Must render once the session action has an outcome (failure/success).
 */
open class RegistrationActionTakeOverRender(
    /**
     * Callback to initiate the login flow
     */
    protected val loginTakeOver: (Activity, RegistrationActionModel, (RegistrationActionModel) -> Unit) -> Unit,
    private val registrationSemantics: RegistrationSemantics,
    private val displayStringReplacer: EventDataReplacer? = null
) : ActionTakeOverRender<RegistrationActionModel> {

    /**
     * Has its own Job on `Dispatchers.Main`, so the delayed callbacks run on the UI thread.
     * Nothing in this class cancels it.
     */
    private val mainCoroutineScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Must accept exactly the states matched in `render`. A state that passed here but had no
     * branch there would only log a warning.
     */
    override fun canRender(action: RegistrationActionModel): Boolean {
        val state = action.state
        return state is RegistrationActionState.Success ||
            state is RegistrationActionState.Conflicted ||
            state is RegistrationActionState.UnregisterRequested ||
            state is RegistrationActionState.Error
    }

    override fun render(
        activity: Activity,
        action: RegistrationActionModel,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // The base behaviour runs before any alert is shown or callback is made below.
        super.render(activity, action, callback)

        // Each branch casts `action.state` explicitly instead of relying on a smart cast of
        // another object's property.
        when (action.state) {
            is RegistrationActionState.Success -> showSuccessAlert(action, (action.state as RegistrationActionState.Success), callback)
            is RegistrationActionState.Conflicted -> showConflictResolutionAlert(
                activity,
                action,
                (action.state as RegistrationActionState.Conflicted),
                callback
            )
            is RegistrationActionState.UnregisterRequested -> showUnregisterConfirmationAlert(
                activity,
                action,
                (action.state as RegistrationActionState.UnregisterRequested),
                callback
            )
            is RegistrationActionState.Error -> showError(
                activity,
                action,
                (action.state as RegistrationActionState.Error),
                callback
            )
            else -> Log.w(TAG, "Render(): RegistrationActionModel.state does not match expected.")
        }
    }

    /**
     * Presents an alert for the success case with an optional delay a success message can be included
     */
    protected open fun showSuccessAlert(
        action: RegistrationActionModel,
        state: RegistrationActionState.Success,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // A popup is shown only for a non-null, non-empty message. The callback then waits
        // `ALERT_TAKEOVER_DELAY` so the popup is seen first. A null or empty message skips
        // straight to the immediate callback.
        state.message?.takeIf { it.isNotEmpty() }?.let { message ->
            AlertUtil.getPopupAlert().text(state.message).duration(IAlertBuilder.Duration.SHORT).show()
            // `launch` returns at once, so this method returns before the callback has run.
            mainCoroutineScope.launch {
                delay(ALERT_TAKEOVER_DELAY)
                callback(action)
            }
        } ?: run {
            // Reached when `takeIf` yields null, which happens for a null or empty message.
            callback(action)
        }
    }

    /**
     * Present an unregister confirmation dialog
     */
    protected open fun showUnregisterConfirmationAlert(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationActionState.UnregisterRequested,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // Set by either button. Closing the dialog through a button also fires the dismiss
        // listener, and without this flag the callback would be sent a second time.
        var alertOptionSelected = false

        AlertDialog.Builder(activity)
            .setTitle(registrationSemantics.unregisterConfirmationTitle())
            .setMessage(registrationSemantics.unregisterConfirmationMessage())
            .setPositiveButton(registrationSemantics.unregisterConfirmationConfirmButton()) { _, _ ->
                alertOptionSelected = true
                // Confirming turns the request into UnregisterConfirmed for the same registration,
                // on a copy of the model.
                callback(
                    action.copy(
                        state = RegistrationActionState.UnregisterConfirmed(state.registration)
                    )
                )
            }
            .setNegativeButton(registrationSemantics.unregisterConfirmationCancelButton()) { _, _ ->
                alertOptionSelected = true
                // Cancelling is reported as an Error whose Throwable has no message. If that state
                // is rendered, `showError` takes its last branch, shows no popup and calls back at
                // once.
                callback(
                    action.copy(
                        state = RegistrationActionState.Error(Throwable())
                    )
                )
            }
            .setOnDismissListener {
                // Only a dismissal without a button, such as back or touching outside, gets here.
                // It is treated the same as cancel.
                if (!alertOptionSelected) {
                    callback(
                        action.copy(
                            state = RegistrationActionState.Error(Throwable())
                        )
                    )
                }
            }
            .create()
            .show()
    }

    /**
     * Presents an alert for drop/swap conflict resolution
     */
    protected open fun showConflictResolutionAlert(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationActionState.Conflicted,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // Same double-callback guard as in the unregister dialog.
        var alertOptionSelected = false

        // The text depends on how many registrations would be removed.
        val message = getConflictingMessage(state.conflictingRegistrations)
        AlertDialog.Builder(activity)
            .setTitle(registrationSemantics.dropswapConfirmationAlertTitle())
            .setMessage(message)
            .setPositiveButton(registrationSemantics.dropswapConfirmationAlertConfirmButton()) { _, _ ->
                alertOptionSelected = true
                // Confirming carries the same conflicting registrations forward as
                // ResolveConflict.
                callback(
                    action.copy(
                        state = RegistrationActionState.ResolveConflict(state.conflictingRegistrations)
                    )
                )
            }
            .setNegativeButton(registrationSemantics.dropswapConfirmationAlertCancelButton()) { _, _ ->
                alertOptionSelected = true
                // Cancelling becomes an Error with no message, the same as in the unregister
                // dialog.
                callback(
                    action.copy(
                        state = RegistrationActionState.Error(Throwable())
                    )
                )
            }
            .setOnDismissListener {
                // Dismissal without a button is also reported as that Error.
                if (!alertOptionSelected) {
                    callback(
                        action.copy(
                            state = RegistrationActionState.Error(Throwable())
                        )
                    )
                }
            }
            .create()
            .show()
    }

    /**
     * Picks the plural template when more than one registration is to be removed (2 gives the
     * multi message, while 1 or 0 gives the single one). It then lets the optional replacer fill
     * in event details.
     */
    private fun getConflictingMessage(conflictingRegistrations: ConflictingRegistrations): String {
        val template = if (conflictingRegistrations.remove.count() > 1) {
            registrationSemantics.dropswapMultiConfirmationAlertMessage()
        } else {
            registrationSemantics.dropswapConfirmationAlertMessage()
        }

        // With no replacer, or when the replacer returns null, the raw template is used.
        return displayStringReplacer?.let { replacer ->
            replacer.replaceStringWithEventDetails(conflictingRegistrations, template) ?: template
        } ?: template
    }

    /**
     * Presents an error alert (login alert or general alert) with an optional delay
     */
    protected open fun showError(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationActionState.Error,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // Authentication failures hand the callback to `loginTakeOver`, so that flow decides when
        // to report. The other two branches call back here themselves.
        when (val reason = state.reason) {
            is AuthenticationRegistrationException -> loginTakeOver(activity, action, callback)
            is ConflictRegistrationException -> {
                // The dialog's confirm button has no listener, so pressing it only closes the
                // dialog.
                AlertDialog.Builder(activity)
                    .setTitle(registrationSemantics.conflictLockAlertTitle())
                    .setMessage(state.reason?.message)
                    .setPositiveButton(registrationSemantics.conflictLockAlertConfirmButton(), null)
                    .create()
                    .show()
                // Called right after `show()`, without waiting for the user to close the dialog.
                callback(action)
            }
            else -> {
                // Works like the success path: a popup and a delayed callback for a non-empty
                // message, otherwise an immediate callback.
                state.reason?.message?.takeIf { it.isNotEmpty() }?.let { message ->
                    AlertUtil.getPopupAlert().text(
                        message
                    ).duration(
                        IAlertBuilder.Duration.SHORT
                    ).show()
                    mainCoroutineScope.launch {
                        delay(ALERT_TAKEOVER_DELAY)
                        callback(action)
                    }
                } ?: run {
                    callback(action)
                }
            }
        }
        // Logged after every branch, including the login hand-off. A null reason or message logs
        // "Unknown".
        Log.w(TAG, "Exception during registration: ${state.reason?.message ?: "Unknown"}")
    }

    companion object {
        private const val TAG = "RegTakeOverRender"
        /**
         * In milliseconds, as `delay` expects, so the callbacks wait 1.5 seconds.
         */
        private const val ALERT_TAKEOVER_DELAY = 1500L
    }
}
