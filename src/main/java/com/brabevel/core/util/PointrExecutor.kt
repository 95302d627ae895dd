/*
 * Runs jobs either on one named background HandlerThread or on the main looper. The background
 * thread is started lazily by the first background post, and cancelJobs stops it and drops its
 * queue. The next background post then starts a new thread.
 */
package com.brabevel.core.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

class PointrExecutor(
    private val handlerThreadName: String,
    private val priority: Int = 10
) {
    companion object {
        fun isUiThread(): Boolean {
            return Looper.getMainLooper().isCurrentThread
        }
    }

    private var backgroundHandlerThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null

    private val uiHandler = Handler(Looper.getMainLooper())

    @Synchronized
    private fun startBackgroundThread() {
        // The thread is created only once and reused by later posts until cancelJobs sets it back
        // to null.
        if (backgroundHandlerThread == null) {
            backgroundHandlerThread = HandlerThread(handlerThreadName, priority).also {
                it.start()
                // The handler is bound to the new thread's looper, which is available once start()
                // has run.
                backgroundHandler = Handler(it.looper)
            }
        }
    }

    @Synchronized
    fun cancelJobs() {
        if (backgroundHandlerThread?.isAlive == true) {
            backgroundHandlerThread?.interrupt()
            backgroundHandlerThread?.quitSafely()
        }

        backgroundHandlerThread = null
        // Passing null removes every pending callback and message from this handler's queue.
        backgroundHandler?.removeCallbacksAndMessages(null)
        backgroundHandler = null
    }

    fun runOnBackground(job: Runnable) {
        // Makes sure the background thread exists, so a post made after cancelJobs goes to a fresh
        // thread.
        startBackgroundThread()
        backgroundHandler?.post(job)
    }

    fun runOnBackgroundDelayed(delayInMillis: Long, job: Runnable) {
        startBackgroundThread()
        backgroundHandler?.postDelayed(job, delayInMillis)
    }

    fun runOnUiThread(job: Runnable) {
        uiHandler.post(job)
    }

    internal fun runOnUiThreadDelayed(delayInMillis: Long, job: Runnable) {
        uiHandler.postDelayed(job, delayInMillis)
    }
}
