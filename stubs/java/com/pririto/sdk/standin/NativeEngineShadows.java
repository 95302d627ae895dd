/*
 * These Robolectric shadows replace the native methods of the SDK's engine, socket, transcription
 * and logging classes. Each shadow stores its arguments in the process-wide NativeEngine, forwards
 * the call to it, returns a fixed value, or does nothing. ALL lists every shadow class to hand to
 * a test's configuration.
 */
package com.pririto.sdk.standin;

import com.pririto.sdk.engine.PacketStormAnalyzer;
import com.pririto.sdk.engine.UserAccount;
import com.pririto.sdk.engine.jni.JNICodec;
import com.pririto.sdk.engine.jni.JNITDEBridge;
import com.pririto.sdk.engine.jni.NativeGatewayStreamingServerRequest;
import com.pririto.sdk.engine.jni.NativeLoggingCallback;
import com.pririto.sdk.engine.jni.NativeSocketControl;
import com.pririto.sdk.engine.jni.NativeTranscription;
import com.pririto.sdk.engine.jni.PlayAudioEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Pririto native library: Robolectric shadows of the SDK classes that hold
 * native methods, answering them from {@link NativeEngine}. Use with
 * {@code @Config(instrumentedPackages = "com.pririto.sdk", shadows = {...})}, see {@link #ALL}.
 */
public final class NativeEngineShadows {

    public static final Class<?>[] ALL = {
        ShadowJNICodec.class, ShadowJNITDEBridge.class, ShadowNativeSocketControl.class,
        ShadowGatewayRequest.class, ShadowNativeTranscription.class, ShadowPlayAudioEngine.class,
        ShadowPacketStormAnalyzer.class, ShadowUserAccount.class, ShadowWebSocket.class,
        ShadowLiveWebSocket.class, ShadowNativeLogging.class
    };

    /**
     * The engine is looked up on every call, so after NativeEngine.reset() all shadows act on the
     * fresh engine.
     */
    private static NativeEngine engine() {
        return NativeEngine.get();
    }

    @Implements(JNICodec.class)
    public static class ShadowJNICodec {
        @Implementation protected void initCodec(int usageType, int contentType) { }
        @Implementation protected void deInitCodec() { }
        @Implementation protected void main(int latency, int port) { engine().main(latency, port); }
        @Implementation protected void mainStop() { engine().mainStop(); }
        @Implementation protected void setMinLatency(int latency) { engine().minLatency = latency; }
        @Implementation protected void setConnectionType(int type) { engine().connectionType = type; }
        @Implementation protected void setStream(String stream) { engine().stream = stream; }
        @Implementation protected void setMulticastLocalIP(String ip) { engine().multicastLocalIp = ip; }
        @Implementation protected void setMulticastAddress(String ip) { engine().multicastAddress = ip; }
        @Implementation protected String getMulticastAddress() { return engine().multicastAddress; }
        @Implementation protected void setKomodoServerOptions(String operator, String host) {
            engine().komodoOperator = operator;
            engine().komodoHost = host;
        }
        @Implementation protected void switchActiveListeningPort(int port) { engine().loopPort = port; }
    }

    @Implements(JNITDEBridge.class)
    public static class ShadowJNITDEBridge {
        @Implementation protected static void setTDEInitParams(int a, int b, int c, int d, int e, int f) {
            engine().tdeParams = new int[] {a, b, c, d, e, f};
        }
        @Implementation protected static void setBuiltInMicrophoneDeviceId(int deviceId) { }
        @Implementation protected static void setTDEOn(boolean on) { engine().setTDEOn(on); }
        @Implementation protected static void registerTDECallback(Object o) { engine().registerTDECallback(o); }
        @Implementation protected static void unregisterTDECallback() { engine().unregisterTDECallback(); }
    }

    @Implements(NativeSocketControl.class)
    public static class ShadowNativeSocketControl {
        @Implementation protected void setSocketControlServerSettings(String host, int port) {
            engine().controlHost = host;
            engine().controlPort = port;
        }
        @Implementation protected void resetSocketStreamingServerSettings() {
            engine().streamingHost = null;
            engine().streamingPort = 0;
        }
        @Implementation protected void setSocketStreamingServerSettings(String host, int port, int idPort) {
            engine().streamingHost = host;
            engine().streamingPort = port;
            engine().streamingIdPort = idPort;
        }
        @Implementation protected void registerBindingCallback(Object o) { engine().socketBindCallback = o; }
        @Implementation protected void setMaxSocketReadTimeout(int millis) { engine().maxSocketReadTimeout = millis; }
        @Implementation protected int getMaxSocketReadTimeout() { return engine().maxSocketReadTimeout; }
    }

    @Implements(NativeGatewayStreamingServerRequest.class)
    public static class ShadowGatewayRequest {
        @Implementation protected void registerBindingCallback(Object o) { engine().gatewayCallback = o; }
        @Implementation protected void requestStreamingServer() { }
        @Implementation protected void closeGatewaySocket() { }
        @Implementation protected void unregisterBindingCallback() { engine().gatewayCallback = null; }
    }

    @Implements(NativeTranscription.class)
    public static class ShadowNativeTranscription {
        @Implementation protected void requestServerList() { }
        @Implementation protected void registerBindingCallback(Object o) { engine().transcriptionCallback = o; }
        @Implementation protected void unregisterBindingCallback() { engine().transcriptionCallback = null; }
    }

    @Implements(PlayAudioEngine.class)
    public static class ShadowPlayAudioEngine {
        @Implementation protected static long native_createEngine(int usageType) { return 1L; }
        @Implementation protected static void native_deleteEngine(long enginePtr) { }
        @Implementation protected static double native_getCurrentOutputLatencyMillis() {
            return engine().outputLatencyMillis;
        }
    }

    @Implements(PacketStormAnalyzer.class)
    public static class ShadowPacketStormAnalyzer {
        @Implementation protected void setPackStormAnalysis(Object callback) { engine().packetStormCallback = callback; }
    }

    @Implements(UserAccount.class)
    public static class ShadowUserAccount {
        @Implementation protected void setNativeUuid(String uuid) { engine().uuid = uuid; }
    }

    @Implements(className = "com.pririto.sdk.engine.PriritoWebSocketInternal")
    public static class ShadowWebSocket {
        @Implementation protected void on_socket_connected() { engine().setSocketConnected(true); }
        @Implementation protected void on_socket_disconnected() { engine().setSocketConnected(false); }
        @Implementation protected void on_socket_closing() { }
        @Implementation protected void on_socket_received_text(String payload) { engine().onSocketText(payload); }
        @Implementation protected void on_socket_received_binary(byte[] payload, int size) {
            engine().onSocketBinary(payload, size);
        }
        @Implementation protected void set_mocked_data(boolean mocked) { }
    }

    @Implements(className = "com.pririto.sdk.engine.PriritoWebSocketLiveInternal")
    public static class ShadowLiveWebSocket extends ShadowWebSocket {
        @Implementation protected void on_socket_received_binary_live(byte[] payload, int size) {
            engine().onSocketBinary(payload, size);
        }
    }

    @Implements(NativeLoggingCallback.class)
    public static class ShadowNativeLogging {
        @Implementation protected void setCallback(Object o) { engine().loggingCallback = o; }
        @Implementation protected void removeCallback(Object o) { engine().loggingCallback = null; }
        @Implementation protected void setThroughputLoggingOn(boolean enable) { engine().throughputLogging = enable; }
    }
}
