/*
 * Single-method callback that hands over a metadata packet as a JSON string.
 */
package com.pririto.sdk.engine;

public interface MetadataCallback {
    void onMetadataSuccess(String jsonPacket);
}
