package com.pririto.sdk.engine.transcript;

/**
 * Functional interface representing a method to deliver transcription text to the Java side
 */
@FunctionalInterface
public interface TranscriptionCallback {
    /**
     * Called on the producer or consumer thread, not the caller's thread.
     */
    void onTranscriptionReceived(String transcription);
}
