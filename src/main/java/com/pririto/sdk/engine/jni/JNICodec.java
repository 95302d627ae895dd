/*
 * Declares the native interface for an Opus decoder and for a streaming session set up through
 * stream, multicast, server and listening-port setters. The Java class holds no state, so every
 * call goes straight to native code.
 */
package com.pririto.sdk.engine.jni;

public class JNICodec
{

    public native void initCodec(int usageType, int contentType);
    public native void deInitCodec();
    public native int decodeOpus(byte[] data, int pos, int length, long extraBits, int frameNo, int decodeFECFirst);

    public native void main(int argc, int argv);
    public native void mainStop();
    public native void setMinLatency(int latency);
    public native void setConnectionType(int connectionType);
    public native void setStream(String site);
    public native void setMulticastLocalIP(String IP);
    public native void setMulticastAddress(String IP);
    public native String getMulticastAddress();
    public native void setKomodoServerOptions(String serverName, String accessKey);
    public native void switchActiveListeningPort(int port);
    public native int getOpusFrameSize(byte data[], int length);

    /**
     * Releases only the codec through deInitCodec; it does not call mainStop.
     */
    public void destroy() {
        deInitCodec();
    }
}
