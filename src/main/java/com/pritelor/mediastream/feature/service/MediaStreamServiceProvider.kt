/*
 * Holds the current stream service, which can be observed as a flow, and starts or stops the
 * service.
 */
package com.pritelor.mediastream.feature.service

import kotlinx.coroutines.flow.Flow

interface MediaStreamServiceProvider {

    /** FLOWS */
    fun serviceInstanceFlow(): Flow<MediaStreamService?>


    /** PROPERTIES */
    var serviceInstance: MediaStreamService?


    /** FUNCTIONS */
    fun startService()

    fun stopService()
}
