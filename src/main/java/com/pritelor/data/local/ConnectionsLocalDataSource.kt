package com.pritelor.data.local

import com.pritelor.data.model.ConnectionDTO
import com.pritelor.domain.model.ConnectionResponse

/**
 * Connections in the user database: the contact exchanges and the scans waiting to be sent.
 */
interface ConnectionsLocalDataSource {
    suspend fun getConnections(): ConnectionResponse

    suspend fun save(values: List<ConnectionDTO>)

    suspend fun saveConnections(connections: List<ConnectionDTO>): Boolean

    suspend fun getPendingConnections(): List<ConnectionDTO>

    suspend fun clearPendingConnections()
}
