package com.selbero.azimov.services

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Thread Manager used to execute tasks in the background
 *
 * @param poolExecutor the executor
 */
class ThreadManager private constructor(
    @JvmField val poolExecutor: ThreadPoolExecutor
) {

    companion object {
        private const val CORE_SIZE_SMALL = 1
        private const val MAX_SIZE_SERIAL = 1
        private val PROCESSORS = Runtime.getRuntime().availableProcessors()
        /**
         * Network threads keep at least two core threads, e.g. 2 on a single-core device and 8 on
         * an 8-core one.
         */
        private val CORE_SIZE_NETWORK = PROCESSORS.coerceAtLeast(2)
        /**
         * At most half the cores, and at least one: 8 cores gives 4 threads, 1 core gives 1.
         */
        private val MAX_SIZE_COMPUTATION = (PROCESSORS / 2).coerceAtLeast(1)
        /**
         * As many core threads as the maximum, since the unbounded queue never adds threads past
         * the core; they may time out, so idle computation threads end after KEEP_ALIVE_SHORT and
         * an idle pool holds no threads.
         */
        private val CORE_SIZE_COMPUTATION = MAX_SIZE_COMPUTATION
        private const val KEEP_ALIVE_SHORT = 5L
        private const val KEEP_ALIVE_LONG = 60L

        /**
         * A single thread with an unbounded queue runs crash tasks one at a time in submission
         * order.
         */
        private val crashPool by lazy {
            ThreadPoolExecutor(
                CORE_SIZE_SMALL, MAX_SIZE_SERIAL, KEEP_ALIVE_LONG, TimeUnit.SECONDS,
                LinkedBlockingQueue(),
                EbThreadFactory("crash")
            )
        }
        private val serialManager by lazy {
            ThreadManager(
                ThreadPoolExecutor(
                    CORE_SIZE_SMALL, MAX_SIZE_SERIAL, KEEP_ALIVE_SHORT, TimeUnit.SECONDS,
                    LinkedBlockingQueue(), EbThreadFactory("serial")
                )
            )
        }
        private val diskManager by lazy {
            ThreadManager(
                ThreadPoolExecutor(
                    CORE_SIZE_SMALL, MAX_SIZE_SERIAL, KEEP_ALIVE_SHORT, TimeUnit.SECONDS,
                    LinkedBlockingQueue(), EbThreadFactory("disk")
                )
            )
        }
        private val networkManager by lazy {
            ThreadManager(
                ThreadPoolExecutor(
                    CORE_SIZE_NETWORK, Integer.MAX_VALUE, KEEP_ALIVE_LONG,
                    TimeUnit.SECONDS,
                    SynchronousQueue(), EbThreadFactory("network")
                )
            )
        }
        private val computationManager by lazy {
            ThreadManager(
                ThreadPoolExecutor(
                    CORE_SIZE_COMPUTATION, MAX_SIZE_COMPUTATION, KEEP_ALIVE_SHORT,
                    TimeUnit.SECONDS, LinkedBlockingQueue(), EbThreadFactory("computation")
                ).apply { allowCoreThreadTimeOut(true) }
            )
        }

        @JvmStatic
        fun computation() = computationManager

        @JvmStatic
        fun crash(): Executor = crashPool

        /**
         * Retrieves network ThreadManager which manages network tasks
         *
         * @return networkManager
         */
        @JvmStatic
        fun network() = networkManager

        /**
         * Retrieves disk ThreadManager which manages a single-threaded queue of disk tasks such
         * as database work
         *
         * @return diskManager
         */
        @JvmStatic
        fun disk() = diskManager

        /**
         * Retrieves serial ThreadManager which manages a single-threaded queue of serial tasks
         *
         * @return serialManager
         */
        @JvmStatic
        fun serial() = serialManager
    }

    /**
     * Retrieves executor service
     */
    val executor: ExecutorService = poolExecutor

    /**
     * Creates a RXJava scheduler based on ThreadPoolExecutor
     *
     * @return Scheduler rxJava scheduler instance
     */
    val scheduler: Scheduler
        get() {
            // Each read creates a new Scheduler that wraps the same executor.
            return Schedulers.from(executor)
        }

    /**
     * Runs a task on the executor
     *
     * @param task the runnable task
     */
    fun run(task: Runnable) {
        // submit() keeps any exception inside the returned Future, which is discarded, so a
        // failing task fails silently.
        executor.submit(task)
    }

    /**
     * Runs a task on the executor
     *
     * @param task the runnable task
     */
    fun run(task: () -> Unit) {
        executor.submit { task.invoke() }
    }

    /**
     * Simple factory that renames threads
     *
     * @param prefix the new name prefix
     */
    private class EbThreadFactory(prefix: String) : ThreadFactory {
        private val group: ThreadGroup
        private val threadNumber = AtomicInteger(1)
        private val namePrefix: String = "eb.$prefix#"

        /**
         * @param r a runnable to be executed by new thread instance
         * @return constructed thread
         */
        override fun newThread(r: Runnable): Thread {
            // A stack size of 0 means the platform default; thread names are numbered from 1, e.g.
            // "eb.disk#1".
            val t = Thread(
                group, r, namePrefix + threadNumber.getAndIncrement(), 0
            )
            // New threads take daemon status and priority from the creating thread, so both are
            // reset and pool threads look the same whoever triggers their creation.
            if (t.isDaemon) {
                t.isDaemon = false
            }
            if (t.priority != Thread.NORM_PRIORITY) {
                t.priority = Thread.NORM_PRIORITY
            }
            return t
        }

        init {
            val securityManager = System.getSecurityManager()
            // Uses the security manager's thread group when there is one; otherwise the group of
            // the thread that constructs the factory.
            group = securityManager?.threadGroup ?: Thread.currentThread()
                .threadGroup
        }
    }
}
