package com.pritelor.domain

import com.pritelor.domain.model.ConnectionResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The latest connections read after a sync, for the screens that follow them.
 */
object ConnectionsUpdates {
    private val _connections = MutableStateFlow<ConnectionResponse?>(null)
    val connections: StateFlow<ConnectionResponse?> = _connections.asStateFlow()

    fun updateConnections(data: ConnectionResponse) {
        _connections.value = data
    }
}
