package com.pritelor.actions.integration.domain

import com.pritelor.core.model.Identifiable

/**
 * Indexes the items by id; duplicate ids keep only the last item.
 */
private class ApplyDiffBroadcastFunction : suspend (List<Identifiable>) -> Map<Any, Identifiable> {
    // Indexes the items by id, a later item replacing an earlier one with the same id
    override suspend fun invoke(list: List<Identifiable>): Map<Any, Identifiable> =
        list.map { it.id to it }.toMap()
}
