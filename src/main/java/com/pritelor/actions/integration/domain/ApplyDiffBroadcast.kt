/*
 * Builds the next diff by comparing a snapshot's keys with the current ids of the previous diff.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel

internal class ApplyDiffBroadcast {

    suspend operator fun invoke(
        diff: ActionsUseCase.Diff<Any?>,
        snapshot: Map<Any?, ActionModel>,
    ): ActionsUseCase.Diff<Any?> =
        with(diff.currentIds()) {
            val upstream: Set<Any?> = snapshot.keys
            // Passed in order: the snapshot, keys not among the old ids, old ids not among the
            // keys, then ids in both.
            ActionsUseCase.Diff(
                snapshot,
                upstream subtract this,
                this subtract upstream,
                upstream intersect this
            )
        }
}
