package com.pritelor.mediastream.feature.service

import kotlinx.coroutines.flow.Flow

/**
 * Holds the current service instance, which is null while no service is available.
 */
interface MediaStreamServiceProvider {

    /** FLOWS */
    fun serviceInstanceFlow(): Flow<MediaStreamService?>


    /** PROPERTIES */
    fun getServiceInstance(): MediaStreamService?

    fun setServiceInstance(instance: MediaStreamService?)


    /** FUNCTIONS */
    fun startService()

    /**
     * Stops the service that startService started.
     */
    fun stopService()
}
