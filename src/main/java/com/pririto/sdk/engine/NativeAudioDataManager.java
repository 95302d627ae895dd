/*
 * Bridges native audio data to a single Java listener. Registering a listener hands the native
 * side a shared 20 KiB direct buffer, and each native callback is forwarded to whichever listener
 * is current.
 */
package com.pririto.sdk.engine;

import com.pririto.sdk.engine.jni.NativeAudioData;
import com.pririto.sdk.engine.jni.NativeAudioDataCallback;

import java.nio.ByteBuffer;

public final class NativeAudioDataManager implements NativeAudioDataCallback {
    public final static ByteBuffer audioBuffer = ByteBuffer.allocateDirect(20 * 1024);
    public final NativeAudioData nativeAudioData = new NativeAudioData();

    public NativeAudioDataListener listener = null;

    @Override
    public void onNativeAudioDataReceived(ByteBuffer byteBuffer, int numBytes, long mSampleRate) {
        // The field is read once into a local, so an unregister between the null check and the
        // call cannot cause a null dereference. The sample rate is not passed on.
        NativeAudioDataListener listener = this.listener;
        if (listener != null) {
            listener.onNativeAudioDataResult(byteBuffer, numBytes);
        }
    }

    public void registerNativeAudioDataListener(NativeAudioDataListener listener) {
        this.listener = listener;

        /* register callback to receive 20k buffer **/
        nativeAudioData.registerAudioDataCallback(this, NativeAudioDataManager.audioBuffer, 20 * 1024);
    }

    public void unregisterNativeAudioDataListener() {
        this.listener = null;
    }

    @FunctionalInterface
    public interface NativeAudioDataListener {
        void onNativeAudioDataResult(ByteBuffer byteBuffer, int numBytes);
    }

}
