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

    private var started = false

    override suspend fun emit(value: Any?) {
        // A null accumulator before any value marks the first value; later values always go
        // through operation, even when the accumulator holds null.
        accumulator.element = if (!started && accumulator.element == null) {
            initialTransform(value)
        } else {
            operation(accumulator.element, value)
        }
        started = true

        // Every input yields one emission of the updated accumulator, e.g. inputs 1, 2, 3 under
        // addition with identity initialTransform emit 1, 3, 6.
        downstream.emit(accumulator.element)
    }
}
