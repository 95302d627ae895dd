/*
 * Turns one registration action into a stream of updated action models for the UI. invoke builds a
 * coroutine flow and exposes it as an RxJava Observable. The flow either returns settled or
 * unusable actions at once, or emits Loading models followed by the result of a call into
 * RegistrationUseCase. The update helpers run those calls through
 * runBlockWithRegisterExceptionHandling, which turns each failure into an Error, Conflicted or
 * UnregisterRequested state instead of throwing it. Success and failure texts come from
 * RegistrationActionConfig, and analytics reports registration status changes.
 */
package com.pritelor.registration.action.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.action.data.RegistrationActionModel
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictRegistrationException
import com.pritelor.registration.api.ConflictingRegistrations
import com.pritelor.registration.api.LocalRegistrationException
import com.pritelor.registration.api.LockedRegistrationsException
import com.pritelor.registration.api.Registration
import com.pritelor.registration.api.RegistrationException
import com.pritelor.registration.api.RegistrationStatus
import com.pritelor.registration.api.RemoteRegistrationException
import com.pritelor.registration.api.ResolveConflictRegistrationException
import com.pritelor.registration.api.UnregistrationConfirmationException
import com.pritelor.registration.feature.analytics.RegistrationActionTrackEvent
import com.pritelor.registration.feature.domain.RegistrationUseCase
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx3.asObservable

/**
 * Open, with protected open steps, so a subclass can change single parts of the flow while invoke
 * keeps the order of emissions.
 */
open class RegistrationActionUseCase(private val config: RegistrationActionConfig, private val registrationUseCase: RegistrationUseCase) : ActionInvokeUseCase<RegistrationActionModel> {

    override fun invoke(action: RegistrationActionModel): Observable<RegistrationActionModel> =
        flow {
            // Order matters here: Unset is checked first, so an Unset action with status
            // CannotRegister is returned unchanged. Error and Success are reset to Toggle, so the
            // next invoke runs a fresh update. null means the action still needs work.
            val model = when {
                action.state is RegistrationActionState.Unset -> action
                action.registration.status === RegistrationStatus.CannotRegister -> action
                action.state is RegistrationActionState.Error -> action.copy(state = RegistrationActionState.Toggle)
                action.state is RegistrationActionState.Success -> action.copy(state = RegistrationActionState.Toggle)
                else -> null
            }
            // These actions produce exactly one emission and never reach the use case.
            if (model != null) {
                emit(model)
                return@flow
            }
            // Mandatory registrations are never sent for an update; the flow only reports
            // mandatoryMessage as a success.
            if (action.registration.status === RegistrationStatus.Mandatory) {
                emit(action.copy(state = RegistrationActionState.Success(config.mandatoryMessage())))
                return@flow
            }
            val state = action.state
            if (state is RegistrationActionState.ResolveConflict) {
                // Show the loading state for all add and remove registrations
                state.conflictingRegistrations.add.forEach { registration ->
                    emit(RegistrationActionModel(registration, RegistrationActionState.Loading))
                }
                // After these loops, every registration in the add and remove lists has had a
                // Loading model emitted before any real result.
                state.conflictingRegistrations.remove.forEach { registration ->
                    emit(RegistrationActionModel(registration, RegistrationActionState.Loading))
                }
                // Result models are emitted only after all the Loading models. The list can hold
                // fewer models than were marked Loading, because updateConflictingRegistrations
                // filters its results.
                val models = updateConflictingRegistrations(action, state.conflictingRegistrations)
                models.forEach { model -> emit(model) }
                return@flow
            } else if (state is RegistrationActionState.UnregisterConfirmed) {
                // Confirmed unregistration emits Loading, then the outcome of
                // updateUnregisterConfirmed.
                emit(action.copy(state = RegistrationActionState.Loading))
                val model = updateUnregisterConfirmed(action)
                emit(model)
                return@flow
            }
            // Every other state, such as Toggle, falls through to the plain toggle update.
            emit(action.copy(state = RegistrationActionState.Loading))
            emit(updateRegistration(action))
        }.asObservable()

    protected open suspend fun updateRegistration(action: RegistrationActionModel): RegistrationActionModel =
        runBlockWithRegisterExceptionHandling(action) {
            val newRegistration = registrationUseCase.updateToNextValue(action.registration)
            // The state compares the old registration with the new one, so an update that changes
            // nothing shows up as an Error.
            val newState = registrationState(action.registration, newRegistration)
            // Analytics receives the original registration as well, so it can tell leaving a
            // waitlist apart from unregistering.
            analytics(newRegistration, action.registration)
            return@runBlockWithRegisterExceptionHandling action.copy(registration = newRegistration, state = newState)
        }

    protected open suspend fun updateUnregisterConfirmed(action: RegistrationActionModel): RegistrationActionModel =
        runBlockWithRegisterExceptionHandling(action) {
            // The status is forced to NotRegistered before the call; the original
            // action.registration is kept for the comparison and analytics below.
            val updatedRegistration = action.registration.copy(status = RegistrationStatus.NotRegistered)
            val updatedRegistrationResult = registrationUseCase.updateUnregisterConfirmed(updatedRegistration)
            val newState = registrationState(action.registration, updatedRegistrationResult)
            analytics(updatedRegistrationResult, action.registration)
            return@runBlockWithRegisterExceptionHandling action.copy(registration = updatedRegistrationResult, state = newState)
        }

    /**
     * Nothing is tracked when toDataObject returns null or the new status is not Registered,
     * WaitListed or NotRegistered. Example: original WaitListed and new NotRegistered gives "leave
     * waitlist"; original Registered and new NotRegistered gives "unregister".
     */
    protected fun analytics(registration: Registration, original: Registration) {
        val dataObject = registrationUseCase.toDataObject(registration.objectIdentifier) ?: return
        val action = when (registration.status) {
            RegistrationStatus.Registered -> "register"
            RegistrationStatus.WaitListed -> "join waitlist"
            RegistrationStatus.NotRegistered -> if (original.status === RegistrationStatus.WaitListed) "leave waitlist" else "unregister"
            else -> return
        }
        registrationUseCase.analyticsTrackUseCase.track(RegistrationActionTrackEvent(dataObject, action))
    }

    /**
     * Catch clauses are tried from top to bottom, so each specific exception type is handled
     * before the RegistrationException and Exception clauses. Only an exception that matches none
     * of the earlier types reaches those two.
     */
    protected open suspend fun runBlockWithRegisterExceptionHandling(action: RegistrationActionModel, block: suspend () -> RegistrationActionModel): RegistrationActionModel =
        try {
            block()
        } catch (remoteRegistrationException: RemoteRegistrationException) {
            action.copy(state = remoteRegistrationExceptionState(remoteRegistrationException))
        } catch (authenticationRegistrationException: AuthenticationRegistrationException) {
            action.copy(state = RegistrationActionState.Error(authenticationRegistrationException))
        } catch (conflictRegistrationException: ConflictRegistrationException) {
            action.copy(state = RegistrationActionState.Error(conflictRegistrationException))
        } catch (conflictRegistrationResolveException: ResolveConflictRegistrationException) {
            // A resolvable conflict is not an error; it becomes Conflicted and carries the
            // conflicting registrations.
            action.copy(state = RegistrationActionState.Conflicted(conflictRegistrationResolveException.conflictingRegistrations))
        } catch (lockedRegistrationsException: LockedRegistrationsException) {
            action.copy(state = RegistrationActionState.Error(lockedRegistrationsException))
        } catch (localRegistrationException: LocalRegistrationException) {
            action.copy(state = RegistrationActionState.Error(localRegistrationException))
        } catch (unregistrationConfirmationException: UnregistrationConfirmationException) {
            // This state carries the registration from the exception, which can differ from
            // action.registration.
            action.copy(state = RegistrationActionState.UnregisterRequested(unregistrationConfirmationException.registration))
        } catch (registrationException: RegistrationException) {
            // A null or empty message is replaced by config.failureMessage(). The new exception
            // keeps only the cause of the original, not the original itself.
            val exceptionToShow = registrationException.takeIf { !it.message.isNullOrEmpty() } ?: RegistrationException(action.registration, config.failureMessage(), registrationException.cause)
            action.copy(state = RegistrationActionState.Error(exceptionToShow))
        } catch (exception: Exception) {
            // Any other exception becomes a RegistrationException with the failure message and the
            // original exception as its cause.
            val registrationException = RegistrationException(action.registration, config.failureMessage(), exception)
            action.copy(state = RegistrationActionState.Error(registrationException))
        }

    protected open fun registrationState(previousRegistration: Registration, newRegistration: Registration): RegistrationActionState {
        // An update that returns an equal registration counts as a failure. For example,
        // Registered coming back as the same Registered value gives an Error, not a Success.
        if (previousRegistration == newRegistration) {
            return RegistrationActionState.Error(RegistrationException(previousRegistration, config.failureMessage()))
        }
        // Statuses outside this list, such as CannotRegister, yield null and fall through to the
        // failure Error below.
        val message = when (newRegistration.status) {
            RegistrationStatus.Registered -> config.addSuccessMessage()
            RegistrationStatus.WaitListed -> config.addWaitListedMessage()
            RegistrationStatus.NotRegistered -> config.removeSuccessMessage()
            RegistrationStatus.WaitListAvailable -> config.addWaitListMessage()
            RegistrationStatus.Mandatory -> config.mandatoryMessage()
            else -> null
        }
        if (message != null) {
            return RegistrationActionState.Success(message)
        }
        return RegistrationActionState.Error(RegistrationException(previousRegistration, config.failureMessage()))
    }

    protected open fun remoteRegistrationExceptionState(remoteException: RemoteRegistrationException): RegistrationActionState {
        val errorMessageMapping = config.errorMessageMapping()
        // A mapped error code wins. Otherwise the exception's own message is used when it is
        // non-empty, and config.failureMessage() when it is not. Example: a code present in the
        // mapping shows the mapped text even when the remote message is set.
        val message = if (errorMessageMapping.containsKey(remoteException.errorCode)) {
            errorMessageMapping[remoteException.errorCode]
        } else {
            remoteException.message.takeIf { !it.isNullOrEmpty() } ?: config.failureMessage()
        }
        val registrationException = RegistrationException(remoteException.registration, message, remoteException)
        return RegistrationActionState.Error(registrationException)
    }

    open suspend fun updateConflictingRegistrations(action: RegistrationActionModel, conflictingRegistrations: ConflictingRegistrations): List<RegistrationActionModel> {
        return try {
            // Results with status NotRegistered are dropped, so the returned list holds only the
            // registrations that stay active.
            val updatedRegistrations = registrationUseCase.updateConflictingValues(conflictingRegistrations).filter { it.status !== RegistrationStatus.NotRegistered }
            updatedRegistrations.map {
                // Each result is compared with the action's own registration, not with its own
                // earlier value.
                RegistrationActionModel(it, registrationConflictState(action.registration, it))
            }
        } catch (remoteRegistrationException: RemoteRegistrationException) {
            // Remote, local and generic failures fan out into an Error model for every changed
            // registration.
            registrationConflictError(action, conflictingRegistrations, remoteRegistrationException)
        } catch (authenticationRegistrationException: AuthenticationRegistrationException) {
            // Authentication and locked failures return a single Error model for the action only.
            return listOf(action.copy(state = RegistrationActionState.Error(authenticationRegistrationException)))
        } catch (lockedRegistrationsException: LockedRegistrationsException) {
            return listOf(action.copy(state = RegistrationActionState.Error(lockedRegistrationsException)))
        } catch (localRegistrationException: LocalRegistrationException) {
            registrationConflictError(action, conflictingRegistrations, localRegistrationException)
        } catch (registrationException: RegistrationException) {
            // The same empty-message normalisation as in runBlockWithRegisterExceptionHandling,
            // then fanned out.
            val exceptionToShow = registrationException.takeIf { !it.message.isNullOrEmpty() } ?: RegistrationException(action.registration, config.failureMessage(), registrationException.cause)
            registrationConflictError(action, conflictingRegistrations, exceptionToShow)
        } catch (exception: Exception) {
            val registrationException = RegistrationException(action.registration, config.failureMessage(), exception)
            registrationConflictError(action, conflictingRegistrations, registrationException)
        }
    }

    protected open fun registrationConflictState(previousRegistration: Registration, newRegistration: Registration): RegistrationActionState {
        // The same equality rule as registrationState. Any change gets the single add/drop/swap
        // success message, whatever the new status is.
        if (previousRegistration == newRegistration) {
            return RegistrationActionState.Error(RegistrationException(previousRegistration, config.failureMessage()))
        }
        return RegistrationActionState.Success(config.addDropSwapSuccessMessage())
    }

    protected open fun registrationConflictError(action: RegistrationActionModel, conflictingRegistrations: ConflictingRegistrations, e: Exception): List<RegistrationActionModel> {
        // Adds come first, then removes; a registration in both lists yields two models.
        val changedRegistrations = conflictingRegistrations.add + conflictingRegistrations.remove
        return changedRegistrations.map {
            // Only the model equal to the action's registration gets the original exception. The
            // others get a plain Throwable holding just the message, or "" when it is null.
            // Example: two adds and one remove, one of which equals the action's registration,
            // give three models, one of them carrying e.
            if (action.registration == it) {
                action.copy(state = RegistrationActionState.Error(e))
            } else RegistrationActionModel(it, RegistrationActionState.Error(Throwable(e.message ?: "")))
        }
    }
}
