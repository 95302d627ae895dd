/*
 * Passes log lines from native code to a single Java listener. registerCallback stores the
 * listener in a static field and hands this object to native code. onLogging and onDebugLog, the
 * methods native code can call back, replace a null tag or text with an empty string before
 * forwarding, and drop the line when no listener is set.
 */
package com.pririto.sdk.engine.jni;

public class NativeLoggingCallback {

    /**
     * Levels 0 to 8 use the same numbering as the NDK's android_LogPriority, and onLogging
     * forwards the level unchanged.
     */
    public static final int ANDROID_LOG_UNKNOWN = 0;
    public static final int ANDROID_LOG_DEFAULT = 1;
    public static final int ANDROID_LOG_VERBOSE = 2;
    public static final int ANDROID_LOG_DEBUG = 3;
    public static final int ANDROID_LOG_INFO = 4;
    public static final int ANDROID_LOG_WARN = 5;
    public static final int ANDROID_LOG_ERROR = 6;
    public static final int ANDROID_LOG_FATAL = 7;
    public static final int ANDROID_LOG_SILENT = 8;

    /**
     * Message-type codes are numbered from 100 up, apart from the 0 to 8 levels above.
     */
    public static final int  PRIRITO_PACKETLOSS_LOG_MESSAGE = 100;
    public static final int  PRIRITO_INTERPOLATE_FRAME_LOG_MESSAGE = 101;
    public static final int  PRIRITO_UNDERRUN_LOG_MESSAGE = 102;
    public static final int  PRIRITO_OVERRUN_LOG_MESSAGE = 103;
    public static final int  PRIRITO_INVALID_FRAME_LOG_MESSAGE = 104;
    public static final int  PRIRITO_SKIPPED_FRAME_LOG_MESSAGE = 105;
    public static final int  PRIRITO_THROUGHPUT_LOG_MESSAGE =  106;
    public static final int  PRIRITO_THROUGHPUT_AVERAGE_LOG_MESSAGE =  107;
    public static final int  PRIRITO_THROUGHPUT_SEQ_LOG_MESSAGE =  108;
    public static final int  PRIRITO_THROUGHPUT_AVERAGE_SEQ_LOG_MESSAGE =  109;

    public static NativeLoggingCallback instance;

    /**
     * Holds one listener shared by every instance; a second registerCallback replaces the first
     * listener instead of adding to it.
     */
    public static NativeLoggingCallbackInterface callbackInterface;

    public static synchronized NativeLoggingCallback getInstance() {
        if (instance == null) {
            instance = new NativeLoggingCallback();
        }
        return instance;
    }

    public interface NativeLoggingCallbackInterface {
        public void onDebugLog(int level, String tag, String text);
        public void onLogging( int level, String tag, String text );
    }

    public synchronized void registerCallback(NativeLoggingCallbackInterface callback) {
        if (NativeLoggingCallback.getInstance() != null) {
            NativeLoggingCallback.callbackInterface = callback;
            // Calls onLogging from Java with a marker text that onLogging recognises and returns
            // on, so this call never reaches the listener.
            NativeLoggingCallback.getInstance().onLogging(ANDROID_LOG_UNKNOWN,
                    "This is so the compiler does not optimize out the call",
                    "This is so the compiler does not optimize out the call");
            // Native code gets this object, not the listener, so native calls land on the
            // null-handling methods below.
            setCallback(this);
        }
    }

    /**
     * The argument is ignored; unregistering clears whichever listener is registered at the time.
     */
    public synchronized void unregisterCallback(NativeLoggingCallbackInterface callback) {
        if (NativeLoggingCallback.getInstance() != null) {
            NativeLoggingCallback.callbackInterface = null;
            removeCallback(this);
        }
    }

    public void onLogging( int level, String tag, String text ) {
        // Text equal to the registration marker is dropped here, whether it comes from Java or
        // from native code.
        if (text != null && text.contentEquals("This is so the compiler does not optimize out the call")) {
            return;
        }
        if( text == null ) {
            text = "";
        }
        if( tag == null ) {
            tag = "";
        }

        // The static field is read once into a local, so an unregister between the null check and
        // the call cannot leave a null to be invoked.
        NativeLoggingCallbackInterface callback = NativeLoggingCallback.callbackInterface;
        if( callback != null ) {
            callback.onLogging(level, tag, text);
        }
    }

    public void onDebugLog( int level, String tag, String text ) {
        if( text == null ) {
            text = "";
        }
        if( tag == null ) {
            tag = "";
        }

        NativeLoggingCallbackInterface callback = NativeLoggingCallback.callbackInterface;
        if( callback != null ) {
            callback.onDebugLog(level, tag, text);
        }
    }

    private native void setCallback(Object o);
    private native void removeCallback(Object o);

    public native void setThroughputLoggingOn(boolean enable);


}
