/*
 * Wraps each Interest pushed by the repository in an action model marked Toggle, for use as an Rx
 * map step on update streams.
 */
package com.pritelor.interests.action.data

import com.pritelor.interests.action.InterestActionState
import com.pritelor.interests.feature.data.Interest

import io.reactivex.rxjava3.functions.Function

internal object GetUpdatesMapper : Function<Interest, InterestActionModel> {
    override fun apply(it: Interest): InterestActionModel =
        InterestActionModel(
            interest = it,
            state = InterestActionState.Toggle,
        )
}
