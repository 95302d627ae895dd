/*
 * Manages one native playback engine through a static handle. create builds the engine once and
 * returns the same handle on later calls; delete frees the engine and zeroes the handle. Most
 * native_ methods take that handle as enginePtr.
 */
package com.pririto.sdk.engine.jni;

public class PlayAudioEngine
{
    /**
     * Zero means no engine exists; any other value is the pointer returned by native_createEngine.
     */
    public static long engineHandle;

    public static long create(int usageType)
    {
        // A later create with a different usageType returns the existing engine unchanged; call
        // delete first to get an engine with the new usage type.
        if (engineHandle == 0) {
            engineHandle = native_createEngine(usageType);
        }
        return engineHandle;
    }

    /**
     * Releases the native engine if one was created
     */
    public static void delete()
    {
        if (engineHandle != 0) {
            native_deleteEngine(engineHandle);
        }
        // The handle is zeroed even when it was already zero, so delete can be called repeatedly
        // and a later create builds a fresh engine.
        engineHandle = 0;
    }

    public static native long native_createEngine(int usageType);

    public static native void native_deleteEngine(long enginePtr);

    public static native void native_createBufferingAlgorithm(long enginePtr,
                                                              double minLatencyMillis,
                                                              double maxLatencyMillis,
                                                              int bufferingMode);

    public static native double native_getCurrentOutputLatencyMillis();

    public static native int native_audioOut(long enginePtr, byte[] audioOut, int size);

    public static native int native_audioOutFill(long enginePtr, byte[] audioOut, int size);

    public static native void native_pausePlayBack(long enginePtr, int pause);

    public static native int native_getBufferEmptyCount(long enginePtr);

    public static native int native_getBufferFullCount(long enginePtr);

    public static native int native_getLostPackets(long enginePtr);

    public static native int native_getNumberOfBytesInStats(long enginePtr);

    public static native int native_getStats(long enginePtr, byte[] buffer, int i);

    public static native int native_getDiscardRate(long enginePtr);

    public static native void native_logLostPackets(long enginePtr, int lostPackets);

    public static native boolean native_isLatencyDetectionSupported();

}
