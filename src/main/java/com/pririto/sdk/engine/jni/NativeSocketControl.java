/*
 * Native setters for the control and streaming server endpoints and for the maximum socket read
 * timeout. It also has a getter for that timeout and registration of a binding callback object.
 */
package com.pririto.sdk.engine.jni;

public class NativeSocketControl {

    public native void setSocketControlServerSettings(String hostname, int port);
    public native void resetSocketStreamingServerSettings();
    public native void setSocketStreamingServerSettings(String hostname, int port, int timeoutThresholdMilliSpecs);

    public native void registerBindingCallback(Object o);

    public native void setMaxSocketReadTimeout(int maxSocketReadTimeoutMilliSpecs);
    public native int getMaxSocketReadTimeout();

}
