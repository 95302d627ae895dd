package com.pririto.sdk.engine.connection;

import com.pririto.sdk.api.ConnectionCallback;
import com.pririto.sdk.api.ConnectionRequest;

/**
 * Interface between application module to manage lifecycle of associated PriritoNetwork instance.
 */

public interface ConnectionManager {

    /**
     * The callback receives the outcome of this request.
     */
    void onConnectionRequest(ConnectionRequest request, ConnectionCallback callback);
    boolean canPlay();
    boolean isConnected();
    void onDisconnectionRequest();
    /**
     * Releases everything held by the manager.
     */
    void teardown();

}
