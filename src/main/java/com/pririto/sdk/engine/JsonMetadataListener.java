/*
 * Single-method callback that receives metadata as a JSON string.
 */
package com.pririto.sdk.engine;

public interface JsonMetadataListener {
    void onJsonChanged(String jsonData);
}
