/*
 * Wraps a collector so identifier-to-actions maps reach it only when they hold at least one entry.
 */
package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.FlowCollector

class ApplyFilterCollector<T>(private val collector: FlowCollector<Map<ObjectIdentifier, Iterable<ActionModel>>>) :
    FlowCollector<Map<ObjectIdentifier, Iterable<ActionModel>>> {
    override suspend fun emit(value: Map<ObjectIdentifier, Iterable<ActionModel>>) {
        // An empty map, such as the one ApplyEmptyMapEmitter emits, stops here and is never
        // forwarded.
        if (value.isNotEmpty()) collector.emit(value)
    }
}
