package com.pririto.sdk.engine.audio;

/**
 * Receives the per-step results of the dynamic latency calculation.
 */
public interface TDECallback {
    /**
     * The implementation passes the engine's values in the order step, running, delay, steps left,
     * total, min delay and finished, whatever these parameter names say.
     */
    void TDEStepResultsCallback(int step, boolean isRunning, int currentThreshold, int stepsCompleted, int totalSteps, int currentEngineDelay, boolean isInitialized);
}
