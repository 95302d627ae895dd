/*
 * Given a collector, the current identifier-to-actions map and a diff, emits the list that the
 * diff's updateItems builds from that map.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.FlowCollector

private class ApplyUpdateEmitter : suspend (FlowCollector<List<ActionModel>>, Map<ObjectIdentifier, Iterable<ActionModel>>, ActionsUseCase.Diff<ActionModel>) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<List<ActionModel>>,
        map: Map<ObjectIdentifier, Iterable<ActionModel>>,
        diff: ActionsUseCase.Diff<ActionModel>
    ) {
        // Whatever updateItems returns is emitted as one value, so an empty list is still sent
        // downstream.
        collector.emit(diff.updateItems(map))
    }
}
