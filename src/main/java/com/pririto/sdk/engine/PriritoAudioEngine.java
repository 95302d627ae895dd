package com.pririto.sdk.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import app.media.MediaLockController;

import com.pririto.sdk.engine.audio.DynamicLatencyManager;
import com.pririto.sdk.engine.audio.LatencyManager;
import com.pririto.sdk.engine.audio.TDECallback;
import com.pririto.sdk.engine.jni.JNICodec;
import com.pririto.sdk.engine.jni.JNITDEBridge;
import com.pririto.sdk.engine.jni.NativeGatewayStreamingServerRequest;
import com.pririto.sdk.engine.jni.NativeLoggingCallback;
import com.pririto.sdk.engine.jni.NativeMetadata;
import com.pririto.sdk.engine.jni.NativeSocketControl;
import com.pririto.sdk.engine.models.event.StreamFormat;
import com.pririto.sdk.engine.models.event.StreamInternal;
import com.pririto.sdk.engine.utils.TelephonyUtil;
import com.pririto.sdk.exceptions.PriritoAudioEngineException;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.UUID;

import timber.log.Timber;

public class PriritoAudioEngine implements TDECallback, PacketStormAnalyzer.PacketStormCallbackInterface {
    private static final String TAG = "PriritoAudioEngine";

    public final PacketStormAnalyzer packetStormAnalyzer = new PacketStormAnalyzer();
    public boolean packetStormProtectionOn;

    public Long lastChangeTime = 0L;

    public NativeMetadata metadata;

    public MediaLockController wakeLockManager;

    public boolean throughputLoggingOn;

    public String streamingServerHost = null;
    public int lookupPort = -1;
    public int streamPort = 8000;

    public String serverHost = "";
    public String liveHost = "";
    public int serverPort = 0;
    public int pingInterval = 5;

    public JNICodec codec;

    public PriritoAudioEngineException engineException;
    public StreamInternal stream;
    public Context context;

    public PriritoWebSocketInternal webSocket;

    public final NativeSocketControl socketControl;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    public boolean receiverRegistered = false;

    public AudioManager audioManager;
    public HeadsetPlugReceiver headsetReceiver;

    public enum PlaybackStatus {
        UNINITIALIZED, INITIALIZED, PLAYING, AUTO_RESTART_STOPPING, AUTO_RESTART_STOPPED, AUTO_RESTART_RESTARTING,
        STOPPING, STOPPED, DESTROYED
    }

    public int latency;
    public boolean inStateTransition;
    public PlaybackStatus playbackStatus = PlaybackStatus.UNINITIALIZED;

    public static PriritoAudioEngine instance;
    public static NativeGatewayStreamingServerRequest gatewayRequest;
    public Thread playbackThread;
    public final NoisyAudioReceiver becomingNoisyReceiver = new NoisyAudioReceiver(this);

    public PlaybackStatusListener playbackStatusListener;

    /**
     * Lazily builds the shared engine and the shared gateway request together. releaseResources
     * clears instance, so the next call after a destroy builds a fresh engine, while the gateway
     * request is kept.
     */
    public static synchronized PriritoAudioEngine getInstance() {
        if (instance == null) {
            instance = new PriritoAudioEngine();
        }

        if (gatewayRequest == null) {
            gatewayRequest = new NativeGatewayStreamingServerRequest();
        }

        return instance;
    }

    public PriritoAudioEngine() {
        Log.v(TAG, "Initializing PriritoAudioEngine");
        codec = new JNICodec();
        socketControl = new NativeSocketControl();
    }

    public void acquireWakeLock() {
        // The field is copied to a local so that the null check and the lock refer to the same
        // object, even if releaseResources clears the field at the same time.
        MediaLockController lockController = wakeLockManager;
        if (lockController != null) {
            synchronized (lockController) {
                PowerManager.WakeLock wakeLock = lockController.wakeLock;
                // The lock is acquired only if it is not already held, so repeated calls do not
                // stack acquisitions.
                if (wakeLock != null && !wakeLock.isHeld()) {
                    lockController.wakeLock.acquire();
                    Timber.v("Wake Lock Acquired");
                }
            }
        }
    }

    public final synchronized void setStateTransition(boolean inTransition) {
        inStateTransition = inTransition;
    }

    public void bindContext(Context context) {
        Log.v(TAG, "Finishing setting up PriritoAudioEngine");
        this.context = context;

        try {
            // A failure to start the service is logged and setup continues, so the rest of the
            // binding still happens.
            context.startService(new android.content.Intent(context, ClosingService.class));
        } catch (Throwable t) {
            Log.e(TAG, "Unable to start close service " + t.getMessage());
        }

        // make sure the UserAccount has a UUID, creating one if none is stored yet
        UserAccount userAccount = UserAccount.getInstance();
        userAccount.mPrefs = context.getSharedPreferences("user-account-prefs", Context.MODE_PRIVATE);
        // Reuses the stored id when one exists, so the same install keeps the same UUID. A random
        // one is used only when nothing is stored.
        String storedUuid = userAccount.mPrefs.getString("user-account-prefs-uuid", null);
        userAccount.setUuid(storedUuid == null ? UUID.randomUUID().toString() : storedUuid);

        Log.v(TAG, "Engine Check FEATURE_AUDIO_LOW_LATENCY: "
                + context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY));
        Log.v(TAG, "Engine Check has FEATURE_AUDIO_PRO: "
                + context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO));

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            Log.v(TAG, "Engine Check Optimal Sample Rate: "
                    + audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
        } else {
            Log.wtf(TAG, "AudioManager = null even though we've just created it...");
        }

        wakeLockManager = new MediaLockController(context);
        // The headset receiver is registered only once, even if bindContext is called again.
        // releaseResources unregisters it and clears the field.
        if (headsetReceiver == null)
        {
            IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            headsetReceiver = new HeadsetPlugReceiver(this);
            // From API 33, a receiver registered at runtime must state whether it is exported, so
            // the flag is passed only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Handle Android 13 and above
                context.registerReceiver(headsetReceiver, headsetFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(headsetReceiver, headsetFilter);
            }
        };
    }

    /**
     * Setting pririto.ws.url replaces the stream web socket's address (wss://host:port from the
     * venue network) by another, e.g. a stand-in on this machine.
     */
    public String webSocketUrl() {
        return System.getProperty("pririto.ws.url",
                "wss://" + ((liveHost == null || liveHost.isBlank()) ? serverHost : liveHost) + ":" + serverPort);
    }

    public final synchronized void startLiveWebSocket(String streamId) {
        Timber.v("Initializing LIVE_WEB_SOCKET with streamId=%s", streamId);
        webSocket = new PriritoWebSocketLiveInternal();
        webSocket.connect(
                webSocketUrl(),
                streamId,
                TelephonyUtil.getDeviceOperatorName(),
                pingInterval
        );
    }

    public final synchronized void startWebSocket(String streamId) {
        Timber.v("Initializing WEB_SOCKET with streamId=%s", streamId);
        webSocket = new PriritoWebSocketInternal();
        webSocket.connect(
                webSocketUrl(),
                streamId,
                TelephonyUtil.getDeviceOperatorName(),
                pingInterval
        );
    }

    /**
     * Switches the active stream on the fly by restarting the engine with the new stream.
     * Calls made within 200 ms of the previous switch are ignored.
     *
     * @param newStream -
     *                  the stream we wish to switch to
     */
    public boolean changeActiveAudioListeningStream(StreamInternal newStream) {
        synchronized (this) {
            // Switching is allowed only while playing. Any other state returns false without
            // changing the stream.
            if (playbackStatus != PlaybackStatus.PLAYING) {
                Log.v(TAG, "Attempt to call changeActiveAudioListeningPort in illegal state: " + playbackStatus);
                return false;
            }
            long now = System.currentTimeMillis();

            // The first switch ever made is always processed, because 201 is above the 200 ms
            // threshold. After that, for example, a call 150 ms after the last accepted switch is
            // dropped, and one at 200 ms or more goes through.
            long gap = lastChangeTime == 0 ? 201L : now - lastChangeTime;
            boolean shouldProcess = (gap >= 200);

            if (shouldProcess) {
                // The time is recorded only for accepted switches, so dropped calls do not extend
                // the debounce window.
                lastChangeTime = now;
                Log.d(TAG, "Switching to stream: " + newStream.getStreamId());
                stream = newStream;
                // The new stream is stored before the restart so that the restarted thread reads
                // it in codec.setStream.
                autoRestart();
                return true;
            } else {
                Log.v(TAG, "changeActiveAudioListeningPort DEBOUNCE");
            }
        }
        return false;
    }

    /**
     * Will get the last exception the engine stored and then null it out
     *
     * @return - the last engine exception stored
     */
    public PriritoAudioEngineException consumeLastEngineException() {
        // Read and clear happen without a lock, so each stored exception is returned by at most
        // one call when calls come from a single thread.
        PriritoAudioEngineException lastException = engineException;
        engineException = null;
        return lastException;
    }

    /**
     * Destroy all references
     */
    public synchronized void destroy() {
        // Teardown runs on the main looper, which is the same thread that runs
        // autoRestartInitAndPlay and the listener posts.
        mainHandler.post(this::releaseResources);
    }

    public final void releaseResources() {
        // The wait runs only if stop actually started a shutdown, that is, if the engine was
        // PLAYING.
        if (stop()) {
            int attempts = 0;
            // The pre-increment gives at most 29 sleeps of 100 ms, about 2.9 s, for the playback
            // thread to leave STOPPING. Because this runs on the main thread, that thread is
            // blocked for that time.
            while (playbackStatus == PlaybackStatus.STOPPING && ++attempts < 30) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reaching 30 means the wait ran out while still STOPPING. Teardown continues anyway.
            if (attempts >= 30) {
                Log.d(TAG, "Unable to wait for engine stopping state");
            }
        }
        // Clearing codec makes runEngine, runAutoRestartEngine, setKomodoServerOptions and the
        // other codec setters skip their work from now on.
        codec = null;
        setPlaybackStatus(PlaybackStatus.DESTROYED);
        playbackStatusListener = null;

        if (wakeLockManager != null) {
            synchronized (wakeLockManager) {
                wakeLockManager.releaseWakeLock(true);
                wakeLockManager.releaseMediaLocks(true);
            }
            wakeLockManager = null;
        }

        if (headsetReceiver != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
        // Dropping the singleton makes getInstance create a new engine on its next call.
        instance = null;
    }

    public final void runEngine() {
        if (codec != null) {
            packetStormAnalyzer.setPackStormAnalysis(this);
            // Audio priority applies to the current thread only, so it is set here inside the
            // playback thread and reset to default after codec.main returns.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            if (wakeLockManager != null)
                acquireWakeLock();

            // about to enter the codec's main loop, so no longer in state transition
            synchronized (this) {
                inStateTransition = false;
            }

            codec.setStream(stream.getStreamId());

            // codec.main blocks until mainStop is called. Everything after it is the shutdown path
            // of this thread.
            codec.main(latency, parseStreamPort(stream.getStreamId()));

            Log.d(TAG, "In stopInternalEngine state: " + playbackStatus);
            // The thread field is cleared before the status change, so the restart path started by
            // AUTO_RESTART_STOPPED finds playbackThread null and can start a new thread.
            playbackThread = null;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            if (wakeLockManager != null)
                wakeLockManager.releaseWakeLock(false);
            // An auto restart stop leads to AUTO_RESTART_STOPPED, which triggers the restart. Any
            // other exit ends in STOPPED.
            if (playbackStatus == PlaybackStatus.AUTO_RESTART_STOPPING) {
                setPlaybackStatus(PlaybackStatus.AUTO_RESTART_STOPPED);
            } else {
                setPlaybackStatus(PlaybackStatus.STOPPED);
            }
        }
    }

    public Context getBoundContext() {
        return context;
    }

    public void getHaloMetadata(MetadataCallback callback) {
        if (metadata == null) {
            metadata = new NativeMetadata();
        }
        // The metadata fetch runs off the calling thread. The callback is never called if
        // bindContext has not created the wake lock manager yet.
        Thread metadataAsyncThread = new Thread(() -> {
            try {
                if (wakeLockManager != null) {
                    // The wake lock is taken only around the fetch when not playing, because the
                    // playback thread already holds it while playing.
                    if (playbackStatus != PlaybackStatus.PLAYING)
                        acquireWakeLock();
                    try {
                        callback.onMetadataSuccess(metadata.getHaloMetadata());
                    } finally {
                        MediaLockController lockController = wakeLockManager;
                        if (playbackStatus != PlaybackStatus.PLAYING && lockController != null)
                            lockController.releaseWakeLock(false);
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "Error getting metadata");
            }
        });

        metadataAsyncThread.start();
    }

    public synchronized boolean getIsInStateTransition() {
        return inStateTransition;
    }


    public int getLatency() {
        return latency;
    }

    /**
     * Gets the max socket read timeout for the auto correlation calculations used
     * by the TDE
     *
     * @return - the max socket read timeout in milliseconds
     */
    public int getMaxSocketReadTimeout() {
        if (socketControl != null) {
            return socketControl.getMaxSocketReadTimeout();
        } else {
            return 0;
        }
    }

    /**
     * Gets pointer to NativeSocketControl
     *
     * @return - Native Socket Control object
     */
    public NativeSocketControl getNativeSocketControl() {
        return socketControl;
    }

    /**
     * Gets the playback state.
     *
     * @return - the playback status.
     */
    public synchronized PlaybackStatus getPlaybackStatus() {
        return playbackStatus;
    }

    /**
     * Get the active stream
     *
     * @return - the active stream.
     */
    public StreamInternal getStream() {
        return stream;
    }

    public synchronized void initAndPlay(int latency, StreamInternal stream) {
        Timber.d("Starting playback with latency: %s", latency);
        // Starting is allowed only from STOPPED or UNINITIALIZED. In any other state the call
        // returns without changing anything.
        if (playbackStatus != PlaybackStatus.STOPPED && playbackStatus != PlaybackStatus.UNINITIALIZED) {
            Log.v(TAG, "Attempt to call init in illegal state: " + playbackStatus);
            return;
        }
        setStateTransition(true);
        this.latency = latency;
        this.stream = stream;


        final String streamId = stream.getStreamId();
        final StreamFormat streamFormat = stream.getFormat();
        // Only the WS formats and LIVE_TRANSCRIPT open a web socket. LIVE_TRANSCRIPT uses the ccid
        // rather than the stream id.
        switch (streamFormat) {
            case WS_AUDIO_TRANSCRIPT:
            case WS_AUDIO:
            case WS_TRANSCRIPT:
                startWebSocket(streamId);
                break;
            case LIVE_TRANSCRIPT:
                startLiveWebSocket(stream.getCcid());
                break;
        }
        // LIVE and LIVE_TRANSCRIPT use connection type 0. Every other format uses 1.
        if (streamFormat == StreamFormat.LIVE_TRANSCRIPT || streamFormat == StreamFormat.LIVE) {
            codec.setConnectionType(0); // mc
        } else {
            codec.setConnectionType(1); // uc
        }

        // The host is non-null only after setStreamingServerFromDNSLookup.
        // setStreamingServerSettings resets it to null, so this re-resolves only in the first
        // case. The call blocks for up to 2 s while the lock is held.
        if (streamingServerHost != null) {
            setStreamingServerFromDNSLookup(streamingServerHost, lookupPort, streamPort);
        }
        setPlaybackStatus(PlaybackStatus.INITIALIZED);

        play();
    }

    public boolean isPacketStormProtectionOn() {
        return packetStormProtectionOn;
    }

    public boolean isThroughputLoggingOn() {
        return throughputLoggingOn;
    }

    @Override
    public void onPacketStormInfo(int packetStormCounter, int lastBufferVal) {
        // When protection is off, buffer events never reach the analyzer.
        if (!packetStormProtectionOn) {
            return;
        }

        packetStormAnalyzer.onBufferEvent(packetStormCounter, lastBufferVal);
    }

    /**
     * Starts the decoding thread.
     *
     * @return boolean - true if the thread was run
     */
    public synchronized boolean play() {
        // Starting is refused while playing and during any stop or restart phase, because those
        // phases end with their own status changes.
        if (playbackStatus == PlaybackStatus.PLAYING ||
                playbackStatus == PlaybackStatus.STOPPING ||
                playbackStatus == PlaybackStatus.AUTO_RESTART_STOPPING ||
                playbackStatus == PlaybackStatus.AUTO_RESTART_STOPPED ||
                playbackStatus == PlaybackStatus.AUTO_RESTART_RESTARTING) {

            Log.v(TAG, "Attempt to call play in illegal state: " + playbackStatus);
            setStateTransition(false);

            return false;
        }
        // A non-null thread means the previous codec loop has not finished yet, so a second loop
        // is not started.
        if (playbackThread == null) {
            setStateTransition(true);
            // The status is set to PLAYING before the thread starts, so runEngine and
            // lateLatencyCheck see PLAYING.
            setPlaybackStatus(PlaybackStatus.PLAYING);
            playbackThread = new Thread(this::runEngine);
            playbackThread.setName("Soundvale Audio Thread");
            playbackThread.setPriority(Thread.MAX_PRIORITY);
            playbackThread.start();
            return true;
        } else {
            Log.v(TAG, "PlaybackThread already exists: " + playbackStatus);
            setStateTransition(false);

            return false;
        }
    }

    /**
     * Registers the metadata callback and posts a polling task to the main handler.
     *
     * @param pollingInterval The polling interval in milliseconds.
     * @param callback        The metadata callback.
     * @param webSocket       A boolean flag passed on to the polling task.
     * @return A MetadataPollingReference instance that can be used to cancel the polling.
     */
    public MetadataPollingReference pollHaloMetadata(long pollingInterval, MetadataCallback callback, boolean webSocket) {
        // The polling task holds its reference weakly. Cancelling through the returned object
        // therefore works only while the caller keeps it, and the caller must hold on to it.
        MetadataPollingReference metadataPollingRef = new MetadataPollingReference();
        WeakReference<MetadataPollingReference> weakMetadataPollingRef = new WeakReference<>(metadataPollingRef);

        if (metadata == null) {
            metadata = new NativeMetadata();
        } else {
            // The earlier callback is unregistered first, so only one metadata callback is
            // registered at a time.
            metadata.unregisterMetadataAsyncCallback();
            if (playbackStatus != PlaybackStatus.PLAYING && wakeLockManager != null)
                wakeLockManager.releaseWakeLock(false);
        }
        metadata.registerMetadataAsyncCallback(callback);
        mainHandler.post(new MetadataPollingTask(this, weakMetadataPollingRef, webSocket, pollingInterval));
        return metadataPollingRef;
    }

    /**
     * Registers the object responsible to implement bindSocket
     *
     * @param callback - class object that is implementing the socket binding
     */
    public void registerSocketBindCallback(Object callback) {
        socketControl.registerBindingCallback(callback);
    }

    /**
     * Register the TDE Callback object pointer to get the results of TDE
     * calculations to send to caller registered listener
     *
     * @param callback - object implementing the TDE Callback
     */
    public void registerTDECallback(TDECallback callback) {
        JNITDEBridge.registerTDECallback(callback);
    }

    public void releaseWakeLock() {
        if (wakeLockManager != null) {
            wakeLockManager.releaseWakeLock(false);
        }
    }

    /**
     * Method to reset the streaming server settings back to default
     *
     */
    public void resetStreamingServerSettings() {
        if (socketControl != null) {
            Log.d(TAG, "Resetting streaming server settings");
            socketControl.resetSocketStreamingServerSettings();
        } else {
            Log.e(TAG, "Error resetSocketStreamingServerSetting failed due to native socket control not initialized!");
        }
        if (gatewayRequest != null) {
            gatewayRequest.closeGatewaySocket();
        }
    }

    /**
     * Method to resolve a DNS lookup of control server IP address
     *
     * @param host   - String IP address of host to lookup
     * @param port   - int port number of host server
     */
    public void setControlServerFromDNSLookup(String host, int port) {
        if (this.socketControl != null) {
            Thread DNSLookupThread = new Thread(() -> {
                try {
                    InetAddress ipAddress = resolveIpv4(host);
                    if (ipAddress != null) {
                        Log.d(TAG, "IP Found for:" + host + " as:" + ipAddress.getHostAddress());
                        socketControl.setSocketControlServerSettings(ipAddress.getHostAddress(), port);
                    } else {
                        Log.e(TAG, "Error no IPV4 found for " + host);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error:" + e.getMessage() + " Unable to lookup IP Address for:" + host);
                }
            });

            DNSLookupThread.start();
            try {
                // Waits at most 2 s. If the lookup takes longer, this method returns and the
                // settings are applied later, whenever the lookup finishes.
                DNSLookupThread.join(2000);
            } catch (InterruptedException ie) {
                Log.e(TAG, "Thread Interrupted, Unable to finish lookup IP Address for:" + host);
            }
        } else {
            Log.e(TAG, "Error native socket control not initialized!");
        }
    }

    /**
     * Method to setup the Control Server Settings
     *
     * @param host   - String IP address of host
     * @param port   - int port number of host server
     */
    public void setControlServerSettings(String host, int port) {
        setControlServerFromDNSLookup(host, port);
    }

    /**
     * Passes the Komodo server options on to the codec.
     *
     * @param cellularProvider - name of the device's network operator
     * @param region           - server region
     */
    public void setKomodoServerOptions(String cellularProvider, String region) {
        if (codec != null) {
            codec.setKomodoServerOptions(cellularProvider, region);
        }
    }

    /**
     * Set the number of milli-seconds to wait for a socket read.
     *
     * @param milliseconds - int milliseconds
     */
    public void setMaxSocketReadTimeout(int milliseconds) {
        if (socketControl != null) {
            socketControl.setMaxSocketReadTimeout(milliseconds);
        }
    }

    /**
     * minimum milli-seconds for the audio delay latency
     *
     * @param latency - int milliseconds of minimum delay of latency
     */
    public void setMinLatency(int latency) {
        this.latency = latency;
        // The new latency takes effect only through a restart, and autoRestart does nothing unless
        // the engine is PLAYING. Otherwise the value is just kept for the next start.
        autoRestart();
    }


    /**
     * Method to set the local IP address to use as filtering for the mult cast IP
     * packets.
     *
     * @param localIP - String IP address of device
     */
    public void setMulticastLocalIP(String localIP) {
        if (codec != null) {
            codec.setMulticastLocalIP(localIP);
        }
    }

    public void setPacketStormProtectionOn(boolean packetStormProtectionOn) {
        this.packetStormProtectionOn = packetStormProtectionOn;
    }

    public void setPingInterval(int seconds) {
        Timber.v("Setting ping interval: %s", seconds);
        pingInterval = seconds;
    }

    /**
     * Register who gets the state changes of the playback.
     *
     * @param listener - the object implementing PlaybackStatusListener interface
     */
    public void setPlaybackStatusListener(PlaybackStatusListener listener) {
        this.playbackStatusListener = listener;
    }

    public void setPreferredAudioRecordingDevice() {
        if (audioManager != null) {
            AudioDeviceInfo[] inputdevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            // Only the first built-in microphone is used. If none is found, the error is logged.
            for (AudioDeviceInfo device : inputdevices) {
                if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) {
                    JNITDEBridge.setBuiltInMicrophoneDeviceId(device.getId());
                    return;
                }
            }
        }
        Log.e(TAG, "Unable to get built-in Microphone Id");
    }

    /**
     * Method to resolve a DNS towards an IPV4 IP address so we can setup encode
     * socket bindings, without using the streaming gateway
     *
     * @param host   - String IP address of host to lookup
     * @param port   - int port number of host server
     */
    public void setStreamingServerFromDNSLookup(String host, int port, int streamingServerStreamIDPort) {
        // The host and port are remembered so that initAndPlay resolves them again on each start.
        streamingServerHost = host;
        lookupPort = port;
        setStreamingServerFromDNSLookupWithGateway(host, port, streamingServerStreamIDPort, false);
    }

    /**
     * Method to resolve a DNS toward an IPV4 IP address so we can setup encode
     * socket bindings
     * If the gateway flag is true, we will attempt to obtain a streaming
     * server from the streaming gateway
     *
     * @param host   - String IP address of host to lookup
     * @param port   - int port number of host server
     * @param isGand - boolean whether or not to use the streaming gateway
     */
    public void setStreamingServerFromDNSLookupWithGateway(String host, int port, int streamingServerStreamIDPort, boolean isGand) {
        if (socketControl != null) {
            Thread DNSLookupThread = new Thread(() -> {
                try {
                    InetAddress ipAddress = resolveIpv4(host);
                    if (ipAddress != null) {
                        Log.d(TAG, "IP Found for:" + host + " as:" + ipAddress.getHostAddress());
                        socketControl.setSocketStreamingServerSettings(ipAddress.getHostAddress(), port, streamingServerStreamIDPort);
                        if (isGand) {
                            // The gateway is asked for a server only after the direct address has
                            // been applied, and only if the lookup succeeded.
                            gatewayRequest.requestStreamingServer();
                        }
                    } else {
                        Log.e(TAG, "Error no IPV4 found for " + host);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error:" + e.getMessage() + " Unable to lookup IP Address for:" + host);
                }
            });

            DNSLookupThread.start();
            try {
                DNSLookupThread.join(2000);
            } catch (InterruptedException ie) {
                Log.e(TAG, "Thread Interrupted, Unable to finish lookup IP Address for:" + host);
            }
        } else {
            Log.e(TAG, "Error native socket control not initialized!");
        }
    }

    public void setStreamingServerSettings(String serverHost, String liveHost, int serverPort, int streamIDPort) {
        // Clearing the remembered lookup host stops initAndPlay from re-resolving and overriding
        // these settings.
        this.streamingServerHost = null;
        this.lookupPort = -1;
        this.streamPort = streamIDPort;
        this.serverHost = serverHost;
        this.liveHost = liveHost;
        this.serverPort = serverPort;
        setKomodoServerOptions(TelephonyUtil.getDeviceOperatorName(), serverHost);

        setStreamingServerFromDNSLookupWithGateway(serverHost, serverPort, streamIDPort, false);
    }

    /**
     * TDE init parameters
     * minDelay -> milliseconds
     * maxDelay -> milliseconds
     * stepSize -> milliseconds
     * windowSize -> samples
     * numberOfSteps -> int
     */
    public void setTDEInitializationParameters(int minDelay, int maxDelay, int stepSize, int windowSize,
                                               int numberOfSteps, int dynamicInterval) {
        Log.d(TAG, String.format("Setting TDE init parameters: minDelay=%d, maxDelay=%d, stepSize=%d, windowSize=%d, numberOfSteps=%d dynamicInterval=%d",
                minDelay, maxDelay, stepSize, windowSize, numberOfSteps, dynamicInterval));
        JNITDEBridge.setTDEInitParams(minDelay, maxDelay, stepSize, windowSize, numberOfSteps, dynamicInterval);
    }

    /**
     * sets true or false depending on the parameter passed to the TDE.
     *
     * @param on - a boolean for the desired on/off state of the TDE
     */
    public void setTDEOn(boolean on) {
        Log.d(TAG, "Setting TDE calculations " + (on ? "ON" : "OFF"));
        JNITDEBridge.setTDEOn(on);
        if (on) {
            setPreferredAudioRecordingDevice();
        }
    }

    /**
     * Enables or disables throughput logging in the native logging callback.
     *
     * @param throughputLoggingOn boolean
     */
    public void setThroughputLoggingOn(boolean throughputLoggingOn) {
        this.throughputLoggingOn = throughputLoggingOn;
        NativeLoggingCallback.getInstance().setThroughputLoggingOn(this.throughputLoggingOn);
    }

    /**
     * Stops playback and audio.
     *
     * @return boolean - true if stop has succeeded false if the engine is in another state that doesn't allow stop
     */
    public synchronized boolean stop() {
        // Only PLAYING can be stopped. A stop during a restart or an earlier stop returns false.
        if (playbackStatus != PlaybackStatus.PLAYING) {
            Log.v(TAG, "Attempt to call stop in illegal state: " + playbackStatus);
            return false;
        }

        setStateTransition(true);

        if (codec != null) {
            // The status becomes STOPPING only when there is a codec to stop. runEngine moves it
            // to STOPPED once codec.main returns.
            setPlaybackStatus(PlaybackStatus.STOPPING);
            codec.mainStop();
        }

        if (wakeLockManager != null)
            wakeLockManager.releaseWakeLock(false);

        setStateTransition(false);
        return true;
    }

    /**
     * Stores the passed exception for consumeLastEngineException and stops the
     * audio engine. Engine can be restarted by calling initAndPlay
     *
     * @param e - the PriritoAudioEngineException to store
     */
    public void stopWithException(PriritoAudioEngineException e) {
        // The exception is stored even when stop refuses because of the current state.
        engineException = e;
        stop();
    }

    /**
     * removes any references to listeners that might cause memory leaks
     */
    public void unregisterPlaybackStatusListener() {
        playbackStatusListener = null;
    }

    /**
     * Stop the calling of the TDE callback.
     */
    public void unregisterTDECallback() {
        JNITDEBridge.unregisterTDECallback();
    }

    /**
     * Method to send to codecs to use multicast
     *
     * @param multicastIP - String multicast IP address
     */
    public void useMulticast(String multicastIP) {
        if (codec != null) {
            codec.setMulticastAddress(multicastIP);
        }
    }

    /**
     * Logs the results of a TDE step.
     */
    @Override
    public void TDEStepResultsCallback(int numProcessedSteps, boolean lastStep, int tde_ms, int progress,
                                       int max, int rateOfChange, boolean currentTDEEnabled) {
        Log.d(TAG, String.format("Step:%d\nLast Step:%s\nMS Latency:%d\n", numProcessedSteps, lastStep, tde_ms));

    }

    public static Inet4Address resolveIpv4(String host) {
        try {
            long startTime = System.currentTimeMillis();
            // Returns the first IPv4 address and skips IPv6 addresses. It returns null when there
            // is no IPv4 address or when the lookup throws.
            for (InetAddress addr : InetAddress.getAllByName(host)) {
                if (addr instanceof Inet4Address) {
                    long endTime = System.currentTimeMillis();
                    long totalTime = endTime - startTime;
                    Log.d(TAG, "DNS lookup time for IPV4 address:" + addr + " was " + totalTime + " ms");
                    return (Inet4Address) addr;
                } else {
                    Log.d(TAG, "Skipping non IPV4 address of " + addr.getHostAddress());
                }

            }
        } catch (Exception e) {
            Log.e("IP Address", e.toString());
        }

        return null;
    }

    public final synchronized void autoRestartStop() {
        Log.d(TAG, "In autoRestartStop");
        // Reachable only through autoRestart, which sets AUTO_RESTART_STOPPING first.
        if (playbackStatus != PlaybackStatus.AUTO_RESTART_STOPPING) {
            Log.v(TAG, "Attempt to call autoRestartstop in illegal state: " + playbackStatus);
            return;
        }

        if (codec != null) {
            // Ending codec.main makes the running thread finish with AUTO_RESTART_STOPPED, which
            // posts autoRestartInitAndPlay.
            codec.mainStop();
        }
        if (wakeLockManager != null)
            wakeLockManager.releaseWakeLock(false);

    }

    public final void runAutoRestartEngine() {
        if (codec != null) {
            packetStormAnalyzer.setPackStormAnalysis(this);
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            if (wakeLockManager != null)
                acquireWakeLock();

            // about to enter the codec's main loop, so no longer in state transition
            synchronized (this) {
                inStateTransition = false;
            }

            codec.setStream(stream.getStreamId());

            codec.main(latency, parseStreamPort(stream.getStreamId()));

            Log.d(TAG, "In stopInternalEngine state: " + playbackStatus);
            playbackThread = null;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
            if (wakeLockManager != null)
                wakeLockManager.releaseWakeLock(false);
            if (playbackStatus == PlaybackStatus.AUTO_RESTART_STOPPING) {
                setPlaybackStatus(PlaybackStatus.AUTO_RESTART_STOPPED);
            } else {
                setPlaybackStatus(PlaybackStatus.STOPPED);
            }
        }

    }

    public final void autoRestartInitAndPlay() {

        // store off the latency and stream
        int latency = this.latency;
        StreamInternal stream = this.stream;
        synchronized (this) {
            Log.d(TAG, "In autoRestartInitAndPlay");
            // This is posted from setPlaybackStatus. If a stop or destroy ran in between, the
            // status has changed and the restart is dropped.
            if (playbackStatus != PlaybackStatus.AUTO_RESTART_STOPPED) {
                Log.v(TAG, "Attempt to call autoRestartInitAndPlay in illegal state: " + playbackStatus);
                return;
            }
            this.latency = latency;
            this.stream = stream;

            setPlaybackStatus(PlaybackStatus.AUTO_RESTART_RESTARTING);

            final StreamFormat streamFormat = stream.getFormat();

            // LIVE uses connection type 0 with no socket, and LIVE_TRANSCRIPT adds a live socket
            // on the ccid. Every other format uses type 1 and a regular socket, unlike
            // initAndPlay, which opens a socket only for the WS formats.
            if (streamFormat.equals(StreamFormat.LIVE_TRANSCRIPT) || streamFormat.equals(StreamFormat.LIVE)) {
                codec.setConnectionType(0); // mc
                if (streamFormat.equals(StreamFormat.LIVE_TRANSCRIPT)) {
                    startLiveWebSocket(stream.getCcid());
                }
            } else {
                codec.setConnectionType(1); // uc
                startWebSocket(stream.getStreamId());
            }
            autoRestartPlay();

        }
    }

    public final boolean autoRestartPlay() {
        synchronized (this) {
            Log.d(TAG, "In autoRestartPlay");

            if (playbackStatus != PlaybackStatus.AUTO_RESTART_RESTARTING) {
                Log.v(TAG, "Attempt to call autoRestartPlay in illegal state: " + playbackStatus);
                return false;
            }
            if (playbackThread == null) {
                // PLAYING is set before the thread starts. inStateTransition is cleared by
                // runAutoRestartEngine once it is running.
                setPlaybackStatus(PlaybackStatus.PLAYING);
                playbackThread = new Thread(this::runAutoRestartEngine);
                playbackThread.setName("Soundvale Audio Thread");
                playbackThread.setPriority(Thread.MAX_PRIORITY);
                playbackThread.start();
                return true;
            } else {
                Log.v(TAG, "PlaybackThread already exists: " + playbackStatus);
                setStateTransition(false);

                return false;
            }
        }
    }

    public final void autoRestart() {
        // Restarts only from PLAYING. The status check here runs without the lock.
        if (playbackStatus != PlaybackStatus.PLAYING) {
            Log.v(TAG, "Attempt to call autoRestart in illegal state: " + playbackStatus);
            return;
        }
        setPlaybackStatus(PlaybackStatus.AUTO_RESTART_STOPPING);
        synchronized (this) {
            inStateTransition = true;
        }
        autoRestartStop();

    }

    // numeric stream ids map to port 5004 + 2 * id; other ids use port 0
    public static int parseStreamPort(String streamId) {
        try {
            boolean containsColon = streamId.toLowerCase().contains(":");
            if (!containsColon) {
                int id = Integer.valueOf(streamId);
                return id * 2 + 5004;
            } else {
                Log.v(TAG, "Returning 0 for stream port");
                return 0;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error parsing streamId " + t.getMessage());
            return 0;
        }
    }

    /**
     * This method manages the setting of the playback status and starts any threads dependent on certain conditions.
     *
     * @param playbackStatus signifies the playback state
     */
    public final synchronized void setPlaybackStatus(PlaybackStatus playbackStatus) {

        Timber.d("Processing playback state: %s", playbackStatus);

        // Listeners are notified only on a real change. Setting the same state again still runs
        // the side effects below.
        final boolean statusHasChanged = this.playbackStatus != playbackStatus;
        this.playbackStatus = playbackStatus;

        // This is the restart step. The noisy receiver and socket are released, the restart is
        // queued on the main thread, and the method returns early, so listeners are not told about
        // AUTO_RESTART_STOPPED.
        if (playbackStatus == PlaybackStatus.AUTO_RESTART_STOPPED) {
            if (receiverRegistered) {
                context.unregisterReceiver(becomingNoisyReceiver);
                receiverRegistered = false;
            }
            if (webSocket != null) {
                webSocket.cancel();
            }

            Log.d(TAG, "Restarting Stream After Stop -");
            mainHandler.post(this::autoRestartInitAndPlay);
            return;

        } else if (playbackStatus == PlaybackStatus.STOPPED) {
            if (receiverRegistered) {
                context.unregisterReceiver(becomingNoisyReceiver);
                receiverRegistered = false;
            }
            if (webSocket != null) {
                webSocket.cancel();
            }
        } else if (playbackStatus == PlaybackStatus.PLAYING) {
            // Before bindContext, context is null, so no receiver is registered. The flag keeps
            // PLAYING set repeatedly from registering it twice.
            if (!receiverRegistered && context != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Handle Android 13 and above
                    context.registerReceiver(becomingNoisyReceiver, noisyFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(becomingNoisyReceiver, noisyFilter);
                }

                receiverRegistered = true;
            }
            // The stream must already be set when PLAYING is entered, because it is read here.
            StreamFormat format = stream.getFormat();
            if (format == StreamFormat.LIVE || format == StreamFormat.LIVE_TRANSCRIPT) {
                // delay switching to auto latency by 3 seconds to allow time for latency from streaming server to be received
                new Handler(Looper.getMainLooper()).postDelayed(this::lateLatencyCheck, 3000);
            }
        }

        Log.i(TAG, "Playback Status Changed: " + playbackStatus.name());

        final boolean shouldNotify = statusHasChanged;

        mainHandler.post(() -> {
            if (shouldNotify) {
                PlaybackStatusListener listener = playbackStatusListener;
                if (listener != null) {
                    // The posted task reports the status passed in, so listeners see each change
                    // in order.
                    listener.onPlaybackStatusChanged(playbackStatus);
                }
            }
        });

    }

    private void lateLatencyCheck() {
        // If playback has stopped by the time the delay ends, the latency check is skipped.
        if (playbackStatus == PlaybackStatus.PLAYING) {
            if (DynamicLatencyManager.getInstance().isDynamicLatencyEnabled()) {
                LatencyManager.getInstance().checkForLatencyEngineRestart();
            }
        } else {
            Log.e(TAG, "Missed setting latency from output latency stream no longer running");
        }
    }

    public void audioOutputDeviceHasChanged() {
    }


    /**
     * Listens for PlaybackStatus events from the state machine.
     */
    public interface PlaybackStatusListener {

        /**
         * When the playback status changes, this method will be called.
         *
         * @param playbackStatus - the new playback status
         */
        void onPlaybackStatusChanged(PlaybackStatus playbackStatus);

    }

    /**
     * A cancellation flag shared between the caller and the polling task. Access is synchronized
     * so that a cancel from one thread is seen by the other.
     */
    public static class MetadataPollingReference {

        /**
         * Flag indicating whether polling has been cancelled.
         */
        public boolean cancelled = false;

        /**
         * Checks if the polling has been cancelled.
         *
         * @return {@code true} if the polling has been cancelled, {@code false} otherwise.
         */
        public synchronized boolean isCancelled() {
            return cancelled;
        }

        /**
         * Sets the cancelled flag to indicate that polling has been cancelled.
         *
         * @param cancelled {@code true} to indicate that polling has been cancelled, {@code false} otherwise.
         */
        public synchronized void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

    }
}
