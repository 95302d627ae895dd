/*
 * The Connect service's connection calls: fetching and posting connections each give a
 * ConnectionResponse, while the status update gives a Boolean.
 */
package com.pritelor.data.remote

import com.pritelor.data.model.ConnectionDTO
import com.pritelor.domain.model.ConnectionResponse

/**
 * The Connect service's connections calls.
 */
interface ConnectionsRemoteDataSource {
    suspend fun getConnections(): ConnectionResponse

    suspend fun postConnections(connections: List<ConnectionDTO>): ConnectionResponse

    suspend fun updateStatus(connections: List<ConnectionDTO>): Boolean
}
