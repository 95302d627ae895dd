package com.pririto.sdk.standin;

import com.pririto.sdk.engine.audio.TDECallback;

import java.lang.reflect.Method;

/**
 * Stand-in for the Pririto native audio engine (the JNI library behind com.pririto.sdk.engine.jni,
 * UserAccount, PacketStormAnalyzer and the web socket classes), which is not available here.
 * {@link NativeEngineShadows} route those native methods to this object under Robolectric.
 * It keeps the callbacks and settings handed to it, runs the codec loop until stopped (and again
 * after, for auto restarts), passes the web socket's text frames to the registered transcription
 * callback, counts its audio frames, reports the playback delay through the TDE callback once each
 * time TDE is turned on (one finished measurement run), and gives an output latency.
 */
public final class NativeEngine {

    private static NativeEngine instance = new NativeEngine();

    public static synchronized NativeEngine get() {
        return instance;
    }

    /** Starts over with a fresh engine (the native library is loaded once per process). */
    public static synchronized void reset() {
        instance = new NativeEngine();
    }

    /** Output latency of the audio device, in milliseconds. */
    public volatile double outputLatencyMillis = 20.0;
    /** Sample rate the TDE reports its delay in. */
    public static final int SAMPLES_PER_MILLI = 48;

    public Object transcriptionCallback;
    public Object tdeCallback;
    public Object socketBindCallback;
    public Object packetStormCallback;
    public Object gatewayCallback;
    public Object loggingCallback;

    public String uuid;
    public String stream;
    public int connectionType = -1;
    public int minLatency;
    public String multicastLocalIp;
    public String multicastAddress;
    public String komodoOperator;
    public String komodoHost;
    public String controlHost;
    public int controlPort;
    public String streamingHost;
    public int streamingPort;
    public int streamingIdPort;
    public int maxSocketReadTimeout;
    public boolean tdeOn;
    public int[] tdeParams;
    public boolean throughputLogging;
    public boolean socketConnected;

    /** Latency and port of the codec loop running now, or of the last one. */
    public int loopLatency;
    public int loopPort;
    public int loopRuns;
    public boolean looping;
    private boolean stopPending;
    private boolean tdeReported;

    public long audioFrames;
    public long audioBytes;
    public int transcriptsDelivered;

    /** Codec loop: blocks until {@link #mainStop()}, reporting a pending TDE measurement while it runs. */
    public void main(int latency, int port) {
        synchronized (this) {
            if (stopPending) {
                stopPending = false;
                return;
            }
            loopLatency = latency;
            loopPort = port;
            loopRuns++;
            looping = true;
            notifyAll();
        }
        try {
            while (true) {
                Object callback = null;
                int delaySamples = 0;
                synchronized (this) {
                    if (stopPending) {
                        break;
                    }
                    if (tdeOn && tdeCallback != null && !tdeReported) {
                        tdeReported = true;
                        callback = tdeCallback;
                        delaySamples = (int) ((outputLatencyMillis + loopLatency) * SAMPLES_PER_MILLI);
                    } else {
                        wait(50);
                    }
                }
                if (callback != null) {
                    // One finished step: the delay measured between what is sent and what is heard.
                    ((TDECallback) callback).TDEStepResultsCallback(1, true, delaySamples, 0, 1, minLatency, true);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                stopPending = false;
                looping = false;
                notifyAll();
            }
        }
    }

    public synchronized void mainStop() {
        stopPending = true;
        notifyAll();
    }

    /** Waits until a codec loop runs (true) or none runs (false), up to the timeout. */
    public synchronized boolean awaitLooping(boolean running, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (looping != running && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return looping == running;
    }

    public synchronized void setTDEOn(boolean on) {
        tdeOn = on;
        if (on) {
            tdeReported = false;
        }
        notifyAll();
    }

    public synchronized void registerTDECallback(Object callback) {
        tdeCallback = callback;
        notifyAll();
    }

    public synchronized void unregisterTDECallback() {
        tdeCallback = null;
    }

    public void onSocketText(String payload) {
        Object callback;
        synchronized (this) {
            callback = transcriptionCallback;
            if (callback != null) {
                transcriptsDelivered++;
            }
        }
        if (callback != null) {
            // Called by name, as the native library does.
            try {
                Method method = callback.getClass().getMethod("onNativeTranscriptionReceived", String.class);
                method.setAccessible(true);
                method.invoke(callback, payload);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public synchronized void onSocketBinary(byte[] payload, int size) {
        audioFrames++;
        audioBytes += size;
    }

    public synchronized void setSocketConnected(boolean connected) {
        socketConnected = connected;
    }
}
