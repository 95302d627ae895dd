/*
 * Native access to metadata, either returned directly as a String or delivered asynchronously to a
 * registered callback object.
 */
package com.pririto.sdk.engine.jni;

public class NativeMetadata {

    public native String getHaloMetadata();

    public native void getHaloMetadataAsync(boolean fetchFull);

    public native void registerMetadataAsyncCallback(Object o);
    public native void unregisterMetadataAsyncCallback();

}
