package com.pririto.sdk.engine.repos;

/**
 * Callback handed by a repository to its remote data source for one fetch.
 */
public interface FetchCallback extends DataCallback {
}
