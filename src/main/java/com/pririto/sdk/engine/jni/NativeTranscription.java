/*
 * Native calls to request a server list and to bind or unbind a callback object.
 */
package com.pririto.sdk.engine.jni;

public class NativeTranscription {

    public native void requestServerList();
    public native void registerBindingCallback(Object o);
    public native void unregisterBindingCallback();

}
