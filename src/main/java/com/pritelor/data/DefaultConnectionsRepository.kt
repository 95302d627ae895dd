/*
 * Serves connections through a local cache and a remote server. getConnections emits the cached
 * list first. When syncing, it then stores a fresh server result, re-reads the local store,
 * publishes that to connectionsUpdates and emits it again. Writes go to the server, and failures
 * become Error responses or false instead of exceptions. Pending local connections are cleared
 * only after the server answers with Data.
 */
package com.pritelor.data

import com.pritelor.data.local.ConnectionsLocalDataSource
import com.pritelor.data.local.ContactsLocalDataSource
import com.pritelor.data.model.ConnectionDTO
import com.pritelor.data.remote.ConnectionsRemoteDataSource
import com.pritelor.domain.ConnectionsRepository
import com.pritelor.domain.ConnectionsUpdates
import com.pritelor.domain.model.ConnectionResponse
import com.pritelor.model.ContactStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class DefaultConnectionsRepository(
    private val contactsLocalDataSource: ContactsLocalDataSource,
    private val connectionsLocalDataSource: ConnectionsLocalDataSource,
    private val connectionsRemoteDataSource: ConnectionsRemoteDataSource,
    private val connectionsUpdates: ConnectionsUpdates = ConnectionsUpdates
) : ConnectionsRepository {

    /**
     * The flow is cold, so both sources are read again on each collection. If the remote result is
     * NotModified or Error, the collector receives only the local emission. Any Exception thrown
     * in the block becomes one final Error emission, while other Throwables are rethrown.
     */
    override suspend fun getConnections(shouldSync: Boolean): Flow<ConnectionResponse> =
        flow {
                val localData = connectionsLocalDataSource.getConnections()
                emit(localData)

                if (shouldSync) {
                    val remoteUpdate = connectionsRemoteDataSource.getConnections()
                    when (remoteUpdate) {
                        is ConnectionResponse.Data -> {
                            saveDataLocally(remoteUpdate)
                            // This emits what the local store holds after the merge, not the raw
                            // remote response.
                            val data = connectionsLocalDataSource.getConnections()
                            connectionsUpdates.updateConnections(data)
                            emit(data)
                        }

                        is ConnectionResponse.NotModified -> {}
                        is ConnectionResponse.Error -> {}
                    }
                }
        }.catch { e ->
            if (e !is Exception) throw e
            emit(
                ConnectionResponse.Error(
                    title = "An unexpected error occurred",
                    error = e
                )
            )
        }

    /**
     * A thrown exception becomes a generic Error without its cause. Any returned response,
     * including a remote Error, passes through unchanged.
     */
    override suspend fun createConnections(connections: List<ConnectionDTO>): ConnectionResponse {
        try {
            return connectionsRemoteDataSource.postConnections(connections)
        } catch (e: Exception) {
            // Fall through to the generic error response
        }

        return ConnectionResponse.Error(
            title = "There was an error posting the connection"
        )
    }

    override suspend fun saveConnections(connections: List<ConnectionDTO>): Boolean {
        return connectionsLocalDataSource.saveConnections(connections = connections)
    }

    /**
     * An empty pending list skips the network entirely. Otherwise the pending list is returned
     * whether or not the post succeeded. For example, with 3 pending and a remote Error, all 3 are
     * returned and stay queued for the next call.
     */
    override suspend fun syncPendingConnections(): List<ConnectionDTO> {
        val pending = connectionsLocalDataSource.getPendingConnections()
        if (pending.isEmpty()) return emptyList()

        val response = createConnections(pending)
        if (response is ConnectionResponse.Data) {
            connectionsLocalDataSource.clearPendingConnections()
        }

        return pending
    }

    /**
     * A thrown exception is reported as false.
     */
    override suspend fun updateStatus(connections: List<ConnectionDTO>) = try {
        connectionsRemoteDataSource.updateStatus(connections)
    } catch (e: Exception) {
        false
    }

    /*
    * Update local database with data from the remote server
    * */
    private suspend fun saveDataLocally(
        data: ConnectionResponse.Data
    ) {
        // Save connections
        connectionsLocalDataSource.save(data.connections)
        // Save contacts
        data.contactsMap.values.flatten().forEach { contactsLocalDataSource.save(it) }

        // Delete any contacts marked by the server as removed
        data.contactsMap[ContactStatus.REMOVED]?.forEach {
            // This runs after every contact, including REMOVED ones, has been saved, so removed
            // contacts are written and then deleted.
            contactsLocalDataSource.deleteNewContact(it.id)
        }
    }


}
