package com.brabevel.core.map.helpers

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

internal class PendingTasksHandler {

    private val pendingOperations = ConcurrentLinkedQueue<(() -> Any?)>()
    private var ready = AtomicBoolean(false)
    private var cancelled = AtomicBoolean(false)

    fun cancelOperations() {
        cancelled.set(true)
        pendingOperations.clear()
    }

    // Runs the operation right away once ready, otherwise queues it for runPendingOperations.
    fun <T> handle(op: () -> T): T? {
        // After cancelOperations this returns null for every call, and the operation is neither
        // run nor queued.
        if (cancelled.get()) return null

        if (ready.get()) {
            // Runs on the calling thread and returns its result; while not ready the operation is
            // queued and null is returned instead.
            return op()
        } else {
            pendingOperations.offer(op)
            return null
        }
    }

    fun runPendingOperations(completion: (() -> Unit)? = null) {
        while (true) {
            // Stops draining as soon as cancelled is set; operations left in the queue are not
            // run.
            if (pendingOperations.isNotEmpty() && cancelled.get().not()) {
                pendingOperations.poll()?.let { it() }
            } else break
        }
        // Set only after the queue is drained, so operations handled meanwhile are queued and
        // drained by this loop rather than run right away.
        ready.set(true)
        // Operations queued between the drain above and ready being set are run here.
        while (cancelled.get().not()) {
            val op = pendingOperations.poll() ?: break
            op()
        }
        completion?.invoke()
    }
}
