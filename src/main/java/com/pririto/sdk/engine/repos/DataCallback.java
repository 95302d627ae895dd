package com.pririto.sdk.engine.repos;

/**
 * Result of a data source operation: the data, or an error with its message, cause and code
 * (the HTTP status for remote calls, -1 otherwise).
 */
public interface DataCallback {

    void onSuccess(Object data);

    void onError(String errorMessage, Throwable ex, int code);
}
