/*
 * Callback that receives each new ConnectionState of an observed connection.
 */
package com.pririto.sdk.engine.connection;

public interface ConnectionStateListener {
    void onConnectionStateChanged(ConnectionState state);
}
