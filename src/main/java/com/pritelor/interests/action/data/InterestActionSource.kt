/*
 * Reads and writes interest actions through InterestsRepository, turning each Interest into an
 * InterestActionModel. Streams come out as RxJava Observables, with the coroutine Flow bridged via
 * asObservable. The single-item get and set calls block the calling thread in runBlocking until
 * the repository's suspend call returns. A lookup returning null or a write returning false yields
 * an Error model built from only the identifier, and getDefaultAction gives an Unset model without
 * touching the repository.
 */
package com.pritelor.interests.action.data

import com.pritelor.actions.api.ActionSource
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.feature.data.Interest
import com.pritelor.interests.feature.data.InterestsRepository

import io.reactivex.rxjava3.core.Observable

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx3.asObservable

internal open class InterestActionSource(
    private val interestRepo: InterestsRepository
) : ActionSource<InterestActionModel> {

    override fun getUpdates(): Observable<InterestActionModel> =
        interestRepo.updates
            .map(GetUpdatesMapper)

    /**
     * Each interest in the repository flow becomes a Toggle model, and the emissions are then
     * grouped into lists, so a subscriber receives batches rather than single items.
     */
    override fun getActions(objectIdentifiers: List<ObjectIdentifier>): Observable<List<InterestActionModel>> =
        interestRepo
            .getInterests(objectIdentifiers)
            .map { interest ->
                InterestActionModel(
                    interest = interest,
                    state = InterestActionState.Toggle,
                )
            }
            .asObservable()
            // Batch emissions every 400 ms or per 1000 items, dropping empty batches
            .buffer(400L, TimeUnit.MILLISECONDS, 1000)
            .filter(GetActionsFilter)

    override fun getAction(objectIdentifier: ObjectIdentifier): InterestActionModel =
        runBlocking {
            // A null result from the repository gives an Error model whose interest carries only
            // the identifier.
            interestRepo.getInterest(objectIdentifier)
                ?.let { interest ->
                    InterestActionModel(
                        interest = interest,
                        state = InterestActionState.Toggle,
                    )
                }
                ?: InterestActionModel(
                    interest = Interest(
                        objectIdentifier = objectIdentifier,
                    ),
                    state = InterestActionState.Error(null)
                )
        }

    override fun setAction(updatedAction: InterestActionModel): InterestActionModel =
        runBlocking {
            val repoState = interestRepo.setInterest(updatedAction.interest)

            // On success the caller's model is returned as is. On false, the updated fields are
            // dropped and an Error model holding only the identifier is returned.
            if (repoState) {
                updatedAction
            } else {
                InterestActionModel(
                    interest = Interest(
                        objectIdentifier = updatedAction.objectIdentifier,
                    ),
                    state = InterestActionState.Error(null)
                )
            }
        }

    override fun getDefaultAction(objectIdentifier: ObjectIdentifier): InterestActionModel =
        InterestActionModel(
            interest = Interest(objectIdentifier = objectIdentifier),
            state = InterestActionState.Unset,
        )
}
