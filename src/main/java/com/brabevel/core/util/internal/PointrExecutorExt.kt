/*
 * Adapts Kotlin lambdas to PointrExecutor's Runnable-based methods by wrapping each lambda in a
 * Runnable. Timing and threading are left to the wrapped overloads.
 */
package com.brabevel.core.util.internal

import com.brabevel.core.util.PointrExecutor

fun PointrExecutor.runOnBackground(job: () -> (Unit)) {
    this.runOnBackground(Runnable { job() })
}

fun PointrExecutor.runOnBackgroundDelayed(delayInMillis: Long, job: () -> (Unit)) {
    this.runOnBackgroundDelayed(delayInMillis, Runnable { job() })
}

fun PointrExecutor.runOnUiThreadDelayed(delayInMillis: Long, job: () -> (Unit)) {
    this.runOnUiThreadDelayed(delayInMillis, Runnable { job() })
}
