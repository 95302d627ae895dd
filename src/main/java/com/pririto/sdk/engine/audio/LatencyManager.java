package com.pririto.sdk.engine.audio;

import com.pririto.sdk.engine.PriritoAudioEngine;
import com.pririto.sdk.engine.jni.PlayAudioEngine;

import timber.log.Timber;

/**
 * A Singleton class responsible for managing the Application library's audio latency settings.
 * All stream delay calculations should be handled in this class and latency interface with the
 * audio engine should start here.
 * <p>
 * Note: DynamicLatencyManager is also apart of this group, but is intentionally kept separate
 * due to their domain specific nature
 */
public class LatencyManager implements AudioDeviceChangedCallback {
    public static LatencyManager instance;
    public int minLatency = 0;
    public int minSuggestedLatency = 0;
    public int outputLatency = 0;
    public int engineLatency = 0;
    public int latencyMode;
    public Boolean restartPending = false;

    /**
     * Creating the instance also makes it the single device-change callback of AudioOutputManager,
     * replacing any earlier one.
     */
    public static synchronized LatencyManager getInstance() {
        if (instance == null) {
            instance = new LatencyManager();
            AudioOutputManager.getInstance().setCallbackNewAudioDevice(instance);
        }
        return instance;
    }

    @Override
    public void audioDeviceHasChangedCallback(AudioOutputManager.OutputDevice device) {
        // A device change re-arms checkForLatencyEngineRestart so the next check restarts the
        // engine once.
        restartPending = false;
    }

    /**
     * This method is should be called relatively often from a class that is able to keep track of
     * audio engine state
     * - makes sure we have up-to-date info from the native implementation of the latency
     * - restarts the audio engine if necessary
     */
    public void checkForLatencyEngineRestart() {
        // This synchronizes on the Boolean object held in the field, and the field is reassigned
        // inside, so later callers can lock a different object.
        synchronized (restartPending) {
            if (!restartPending) {
                restartPending = true;
                outputLatency = (int) PlayAudioEngine.native_getCurrentOutputLatencyMillis();
                Timber.d("Restarting engine for Output Latency consideration:%d", LatencyManager.getInstance().getEngineLatency());
                PriritoAudioEngine.getInstance().setMinLatency(LatencyManager.getInstance().getEngineLatency());
            }
        }
    }

    public int getEngineLatency() {
        // Mode 2 keeps the user-set value; any other mode recomputes it. Example: minLatency 0,
        // suggested 120, output 40 gives 80; a negative result is clamped to minLatency.
        if (latencyMode != 2) {
            Timber.v("Calculating engine latency NOT set by the USER");
            engineLatency = Math.max(minLatency, minSuggestedLatency - outputLatency);
        }
        Timber.v("Returning engine latency: %s", engineLatency);
        return engineLatency;
    }

    public int getMinSuggestedLatency() {
        return minSuggestedLatency;
    }

    public double getRawOutputLatency() {
        return PlayAudioEngine.native_getCurrentOutputLatencyMillis();
    }

    public void setDynamicLatency(int latencyMillis) {
        Timber.v("Setting dynamic latency: %s", latencyMillis);
        // The delay is divided by 48 with integer division; for example, 4800 gives 100 and 47
        // gives 0.
        minSuggestedLatency = latencyMillis / 48;
        Timber.v("Setting stream minimum latency: %s", minSuggestedLatency);
        latencyMode = 3;
    }

    public void setUserLatency(int latencyMillis) {
        Timber.v("Setting user latency: %s", latencyMillis);
        this.engineLatency = latencyMillis;
        latencyMode = 2;
    }
}
