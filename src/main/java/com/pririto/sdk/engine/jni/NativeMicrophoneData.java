/*
 * Lazily created singleton with native calls to request microphone data, register or remove a
 * callback object, and read a calculated latency.
 */
package com.pririto.sdk.engine.jni;

public class NativeMicrophoneData {

    public static NativeMicrophoneData instance;

    public static synchronized NativeMicrophoneData getInstance() {
        if (instance == null) {
            instance = new NativeMicrophoneData();
        }
        return instance;
    }

    public native void getMicrophoneData();
    public native void registerMicrophoneDataCallback(Object o);
    public native void unregisterMicrophoneDataCallback();
    public native int getCalculatedLatency();

}
