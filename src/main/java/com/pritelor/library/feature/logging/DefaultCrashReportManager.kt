/*
 * Fans each attribute out to every registered reporter as one task on the executor, so the
 * reporters run wherever that executor runs its tasks.
 */
package com.pritelor.library.feature.logging

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * Passes attributes to the reporters on [executor], in order.
 */
class DefaultCrashReportManager(private val executor: Executor) : CrashReportManager {
    /**
     * Copy-on-write lets register run while a task is iterating over the list.
     */
    private val reporters = CopyOnWriteArrayList<CrashReporter>()

    override fun register(reporter: CrashReporter) {
        reporters.add(reporter)
    }

    override fun setAttribute(key: String, value: String) {
        executor.execute { reporters.forEach { it.setAttribute(key, value) } }
    }
}
