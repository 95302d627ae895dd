/*
 * Decides whether dynamic latency measurement may run and drives it in the engine. The stream's
 * DynamicInfo, set by AudioComponents.onStreamAvailable, and the blocked flag together decide
 * whether the feature is enabled. startDynamicLatency turns the engine's TDE on and routes its
 * step results into onTdeStepResult. onTdeStepResult forwards each step to the app's TDECallback
 * and, on a finished running step, may apply the measured delay through LatencyManager and reset
 * the engine's minimum latency.
 */
package com.pririto.sdk.engine.audio;

import com.pririto.sdk.engine.PriritoAudioEngine;
import com.pririto.sdk.engine.jni.PlayAudioEngine;
import com.pririto.sdk.engine.models.event.DynamicInfo;
import com.pririto.sdk.engine.utils.PermissionsUtil;
import com.pririto.sdk.exceptions.MissingContextException;

import timber.log.Timber;

public class DynamicLatencyManager {
    public static final int MIN_DYNAMIC_INTERVAL_MS = 30000;
    public static final int DEFAULT_MIN_DELAY = 0;
    public static final int DEFAULT_MAX_DELAY = 300;
    public static final int DEFAULT_WINDOW_SIZE = 2000;
    public static final int DEFAULT_STEP_SIZE = 1000;
    public static final int DEFAULT_NUM_OF_STEPS = 5;
    public static DynamicLatencyManager instance;
    public DynamicInfo dynamicInfo = null;
    public TDECallback tdeCallback = null;
    public boolean dynamicLatencyOn = false;
    public boolean blocked = false;

    public static DynamicLatencyManager getInstance() {
        if (instance == null) {
            instance = new DynamicLatencyManager();
        }
        return instance;
    }

    public final void onTdeStepResult(int step, boolean running, int delay, int numStepsLeft, int overallStepsTotal, int minDelay, boolean isFinished) {
        if (tdeCallback != null) {
            tdeCallback.TDEStepResultsCallback(step, running, delay, numStepsLeft, overallStepsTotal, minDelay, isFinished);
        }
        // Only a step that is both finished and running can change latency; intermediate steps
        // just reach tdeCallback.
        if (isFinished && running) {
            // Example: delay 100 with engine latency 50 gives diff 50 and is applied; delay 55
            // with engine latency 50 gives diff 5 and is skipped.
            int diff = Math.abs(delay - LatencyManager.getInstance().getEngineLatency());
            if (diff > 10 && delay > 20) { // ignoring latency differences of 10 or less, or values of 20 or less
                // LatencyManager stores delay / 48 as minSuggestedLatency, so 480 becomes 10, and
                // switches to mode 3.
                LatencyManager.getInstance().setDynamicLatency(delay);
                // Output latency is refreshed before getEngineLatency, which subtracts it from
                // minSuggestedLatency unless the user latency mode is set.
                LatencyManager.getInstance().outputLatency = (int) PlayAudioEngine.native_getCurrentOutputLatencyMillis();
                Timber.d("Restarting engine for Output Latency consideration:%d", LatencyManager.getInstance().getEngineLatency());
                PriritoAudioEngine.getInstance().setMinLatency(LatencyManager.getInstance().getEngineLatency());
            } else {
                Timber.v("Skipping latency to %d from %d", delay, LatencyManager.getInstance().getEngineLatency());
            }
        }
    }

    public void blockDynamicLatency(boolean flag) {
        // This only affects later isDynamicLatencyEnabled checks; a calculation already running
        // continues until stopDynamicLatency.
        blocked = flag;
        Timber.d("%s dynamic latency feature", (flag) ? "Blocking" : "Enabling");
    }

    public boolean canPlay() {
        try {
            // When the feature is disabled, playback needs no microphone; without a context the
            // permission cannot be checked, so the result is false.
            return (isDynamicLatencyEnabled()) ? PermissionsUtil.isMicPermissionGranted() : true;
        } catch (MissingContextException e) {
            return false;
        }
    }

    public boolean isDynamicLatencyEnabled() {
        // Example: interval 30000, max 300, min 0 and 5 steps per cycle is enabled; 20 steps per
        // cycle, or max equal to min, is not.
        if (dynamicInfo != null
                && dynamicInfo.getInterval() > 0
                && dynamicInfo.getMax() > 0
                && dynamicInfo.getMax() > dynamicInfo.getMin()
                && dynamicInfo.getStepsPerCycle() > 0 && dynamicInfo.getStepsPerCycle() < 20
                && !blocked) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDynamicLatencyOn() {
        return dynamicLatencyOn;
    }

    public void registerDynamicLatencyCallback(TDECallback callback) {
        tdeCallback = callback;
    }

    public void setDynamicLatencyParameters(int interval, int max, int min, int numSteps, int stepSizeMillis, int windowSizeMillis) {
        PriritoAudioEngine.getInstance().setTDEInitializationParameters(interval, max, min, numSteps, stepSizeMillis, windowSizeMillis);
    }

    public void startDynamicLatency() {
        // The flag is set and the callback is registered only when the feature is enabled, so
        // isDynamicLatencyOn stays false after a refused start.
        if (isDynamicLatencyEnabled()) {
            Timber.v("Starting dynamic latency calculations");
            dynamicLatencyOn = true;
            PriritoAudioEngine.getInstance().setTDEOn(true);
            PriritoAudioEngine.getInstance().registerTDECallback(this::onTdeStepResult);
        } else {
            Timber.w("Unable to start dynamic latency calculations because the feature is not enabled");
        }
    }

    /**
     * This runs unconditionally, even if the calculations never started.
     */
    public void stopDynamicLatency() {
        Timber.v("Stopping dynamic latency calculations");
        dynamicLatencyOn = false;
        PriritoAudioEngine.getInstance().setTDEOn(false);
        PriritoAudioEngine.getInstance().unregisterTDECallback();
    }

    public void unregisterDynamicLatencyCallback() {
        tdeCallback = null;
    }
}
