/*
 * Receives a buffer of audio data along with its sequence number and timestamp.
 */
package com.pririto.sdk.engine.jni;

import java.nio.ByteBuffer;

public interface NativeAudioDataCallback {
    void onNativeAudioDataReceived(ByteBuffer buffer, int sequenceNumber, long timestamp);
}
