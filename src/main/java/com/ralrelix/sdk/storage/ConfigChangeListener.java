package com.ralrelix.sdk.storage;

/**
 * Told when a key of the application configuration it registered for changes.
 */
public interface ConfigChangeListener {
    void onConfigChanged(String key, Object value);
}
