/*
 * Lets only non-empty batches of interest action models through an Rx filter.
 */
package com.pritelor.interests.action.data

import io.reactivex.rxjava3.functions.Predicate

internal object GetActionsFilter : Predicate<List<InterestActionModel>> {
    override fun test(it: List<InterestActionModel>): Boolean = it.isNotEmpty()
}
