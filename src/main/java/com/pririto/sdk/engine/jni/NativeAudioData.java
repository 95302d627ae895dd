/*
 * Lazily created singleton whose native methods register an object, together with a ByteBuffer and
 * its size, for audio data callbacks, or remove that registration.
 */
package com.pririto.sdk.engine.jni;

import java.nio.ByteBuffer;

public class NativeAudioData {

    public static NativeAudioData instance;

    public static synchronized NativeAudioData getInstance() {
        if (instance == null) {
            instance = new NativeAudioData();
        }
        return instance;
    }

    public native void registerAudioDataCallback(Object o, ByteBuffer buffer, int bufferSize);
    public native void unregisterAudioDataCallback();


}
