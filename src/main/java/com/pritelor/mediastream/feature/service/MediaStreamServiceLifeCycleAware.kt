/*
 * Adds start and destroy hooks, which the foreground service calls on attach and on its own
 * destroy.
 */
package com.pritelor.mediastream.feature.service

interface MediaStreamServiceLifeCycleAware : MediaStreamService {
    fun onStart()

    fun onDestroy()
}
