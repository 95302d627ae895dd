/*
 * Connection lifecycle states; the exception field holds the failure attached to a state.
 */
package com.pririto.sdk.engine.connection;

import com.pririto.sdk.exceptions.PriritoException;

public enum ConnectionState {
    UNKNOWN,
    CONNECTING,
    RECONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED;
    public PriritoException exception = null;
}
