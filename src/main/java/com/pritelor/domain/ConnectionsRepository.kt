package com.pritelor.domain

import com.pritelor.data.model.ConnectionDTO
import com.pritelor.domain.model.ConnectionResponse
import kotlinx.coroutines.flow.Flow

/**
 * The attendee's contact exchanges: those stored here, then (with shouldSync) those the Connect
 * service holds; scans made offline wait as pending connections.
 */
interface ConnectionsRepository {
    suspend fun getConnections(shouldSync: Boolean = false): Flow<ConnectionResponse>

    suspend fun createConnections(connections: List<ConnectionDTO>): ConnectionResponse

    suspend fun saveConnections(connections: List<ConnectionDTO>): Boolean

    suspend fun syncPendingConnections(): List<ConnectionDTO>

    suspend fun updateStatus(connections: List<ConnectionDTO>): Boolean
}
