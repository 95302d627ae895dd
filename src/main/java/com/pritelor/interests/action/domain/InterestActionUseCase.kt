package com.pritelor.interests.action.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.feature.domain.InterestUseCase
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx3.asObservable

/**
 * Toggles the interest when the action is tapped: Loading, then the stored interest, or Error when
 * it could not be stored. An action not loaded yet, or in error, is emitted ready to tap again.
 */
internal open class InterestActionUseCase(
    private val interestUseCase: InterestUseCase
) : ActionInvokeUseCase<InterestActionModel> {

    override fun invoke(action: InterestActionModel): Observable<InterestActionModel> =
        flow {
            when (action.state) {
                is InterestActionState.Unset -> emit(action)
                is InterestActionState.Error -> emit(action.copy(state = InterestActionState.Toggle))
                else -> {
                    emit(action.copy(state = InterestActionState.Loading))
                    val updated = interestUseCase.updateToNextValue(action.interest)
                    emit(
                        if (updated != null) {
                            action.copy(interest = updated, state = InterestActionState.Toggle)
                        } else {
                            action.copy(state = InterestActionState.Error(null))
                        }
                    )
                }
            }
        }.asObservable()
}
