/*
 * Emits exactly one empty identifier-to-actions map into the collector it is given, then returns.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.FlowCollector

private class ApplyEmptyMapEmitter : suspend (FlowCollector<Map<ObjectIdentifier, Iterable<ActionModel>>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Map<ObjectIdentifier, Iterable<ActionModel>>>) {
        collector.emit(emptyMap())
    }
}
