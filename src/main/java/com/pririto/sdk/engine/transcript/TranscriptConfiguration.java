package com.pririto.sdk.engine.transcript;

/**
 * Optional configuration values for the TranscriptionManager
 */
public class TranscriptConfiguration {
    /**
     * Inner variable defining the toggle for transcript processing.
     * <p>
     * This is set to true, or "on" by default. Set this to false with the SDK to allow the app to
     * process text how they desire.
     */
    private boolean processTranscriptThroughput = true;
    /**
     * Integer value representing the chunk size, in chars.
     * <p>
     * This defaults to 50
     */
    private int chunkSize = 50;
    /**
     * Float to multiply the transcript interval against.
     * <p>
     * This defaults to 0.9
     */
    private float intervalMultiplier = 0.9F;

    /**
     * Defaults are chunk size 50 characters, interval multiplier 0.9, and processing on.
     */
    public TranscriptConfiguration() {
    }

    public int getChunkSize() {
        return this.chunkSize;
    }

    public float getIntervalMultiplier() {
        return this.intervalMultiplier;
    }

    public boolean getProcessTranscriptThroughput() {
        return this.processTranscriptThroughput;
    }

    /**
     * Sets the character range per transcript chunk
     */
    public void setChunkSize(int chunkSize) {
        // Not validated; a word longer than the size still becomes its own chunk.
        this.chunkSize = chunkSize;
    }

    /**
     * Sets the float to multiply the transcript interval by
     */
    public void setIntervalMultiplier(float intervalMultiplier) {
        // Scales each chunk's display time; below 1 the text runs ahead of the audio.
        this.intervalMultiplier = intervalMultiplier;
    }

    /**
     * Sets the toggle for the SDK to process transcripts; when off, the app handles its own
     * transcript processing
     */
    public void setProcessTranscriptThroughput(boolean processTranscriptThroughput) {
        // When false, the producer hands the raw text to the callback with no chunking or pacing.
        this.processTranscriptThroughput = processTranscriptThroughput;
    }
}
