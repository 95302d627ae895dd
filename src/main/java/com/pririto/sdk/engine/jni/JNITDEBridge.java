/*
 * Static native hooks for TDE: setting its init parameters, choosing the built-in microphone
 * device id, switching it on or off, and registering or removing a callback object. Every method
 * is static, so the lazily created singleton has no state of its own.
 */
package com.pririto.sdk.engine.jni;

public class JNITDEBridge {

    public static JNITDEBridge instance;

    public static synchronized JNITDEBridge getInstance() {
        if (instance == null) {
            instance = new JNITDEBridge();
        }
        return instance;
    }

    public static native void setTDEInitParams(int bands,
                                               int threshold,
                                               int frameSize,
                                               int lookbackSize,
                                               int frameShift,
                                               int lookbackShift);

    public static native void setBuiltInMicrophoneDeviceId(int deviceId);

    public static native void setTDEOn( boolean tdeOn );

    public static native void registerTDECallback(Object o);
    public static native void unregisterTDECallback();


}
