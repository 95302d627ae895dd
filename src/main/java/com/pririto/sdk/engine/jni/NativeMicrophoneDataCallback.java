/*
 * Receives one chunk of microphone audio as a byte array.
 */
package com.pririto.sdk.engine.jni;

public interface NativeMicrophoneDataCallback {
    void onNativeMicrophoneDataReceived(byte[] audioData);
}
