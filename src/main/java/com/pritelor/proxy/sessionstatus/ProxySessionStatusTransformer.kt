package com.pritelor.proxy.sessionstatus

import com.pritelor.library.feature.schedule.api.data.model.RemoteSessionStatus

/**
 * Turns the proxy's session statuses into [RemoteSessionStatus]; an entry without a session id
 * gives null.
 */
open class ProxySessionStatusTransformer {

    internal open fun transformSessionStatus(
        statusData: ProxySessionStatusResponse.Data.SessionStatus
    ): RemoteSessionStatus? =
        statusData.originalSerial.takeIf { it.isNotBlank() }?.let { RemoteSessionStatus(it, statusData.status) }
}
