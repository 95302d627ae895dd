/*
 * Maps the repository's registrations to action models, each in the `Toggle` state except the
 * default, which is `Unset`. Updates and lists are read as streams, a single action is read by
 * blocking on the repository, and `setAction` returns its argument.
 */
package com.pritelor.registration.action.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.registration.action.RegistrationActionState
import com.pritelor.registration.api.Registration
import com.pritelor.registration.feature.data.RegistrationRepository
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx3.asObservable

/**
 * Registration actions from the [RegistrationRepository]; changes are stored by the registration
 * use case, so setAction keeps the action as it is.
 */
open class RegistrationActionSource(
    private val repository: RegistrationRepository
) : ActionSource<RegistrationActionModel> {

    override fun getUpdates(): Observable<RegistrationActionModel> =
        repository.updates.map { RegistrationActionModel(it, RegistrationActionState.Toggle) }

    /**
     * Emissions are gathered into lists every 400 ms, or sooner once 1000 have arrived, and empty
     * lists are dropped; e.g. three registrations arriving within 400 ms come out as one list of
     * three.
     */
    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<RegistrationActionModel>> =
        repository[objectIdentifiers.toSet()]
            .map { RegistrationActionModel(it, RegistrationActionState.Toggle) }
            .asObservable()
            .buffer(400, TimeUnit.MILLISECONDS, 1000)
            .filter { it.isNotEmpty() }

    /**
     * `runBlocking` holds the calling thread until the repository's suspend `get` returns.
     */
    override fun getAction(objectIdentifier: ObjectIdentifier): RegistrationActionModel =
        runBlocking {
            RegistrationActionModel(repository.get(objectIdentifier), RegistrationActionState.Toggle)
        }

    override fun setAction(updatedAction: RegistrationActionModel): RegistrationActionModel = updatedAction

    /**
     * A `Registration` built from the identifier alone, in the `Unset` state.
     */
    override fun getDefaultAction(objectIdentifier: ObjectIdentifier): RegistrationActionModel =
        RegistrationActionModel(Registration(objectIdentifier), RegistrationActionState.Unset)
}
