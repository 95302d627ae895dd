package com.pritelor.actions.integration.domain

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Emits the running accumulation: the first value is passed through [initialTransform],
 * later values are combined with the accumulator through [operation].
 */
internal class ScanReduceCollector(
    private val accumulator: Ref.ObjectRef<Any?>,
    private val initialTransform: (Any?) -> Any?,
    private val operation: suspend (Any?, Any?) -> Any?,
    private val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A null accumulator marks the first value, so an operation result of null makes the next
        // value start over through initialTransform.
        accumulator.element = if (accumulator.element == null) {
            initialTransform(value)
        } else {
            operation(accumulator.element, value)
        }

        // Every input yields one emission of the updated accumulator, e.g. inputs 1, 2, 3 under
        // addition with identity initialTransform emit 1, 3, 6.
        downstream.emit(accumulator.element)
    }
}
