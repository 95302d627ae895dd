/*
 * Callback that receives a key and its value; PersistTask invokes it from run.
 */
package com.ralrelix.sdk.storage;

public interface PersistListener {
    void onPersist(String key, Object value);
}
