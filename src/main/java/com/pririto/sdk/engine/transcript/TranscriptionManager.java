package com.pririto.sdk.engine.transcript;

/**
 * Interface representing operations to get audio transcription as text
 */
public interface TranscriptionManager {
    /**
     * Command which signals that the transcript should be cleared.
     */
    String CLEAR_TRANSCRIPT_COMMAND = "\u2404\u2404\u2404";
    
    /**
     * Initiates the shutdown and cleanup process of underlying threads and unregisters the native
     * callback. This code MUST be called before setting the instance to null.
     */
    void destroy();

    /**
     * Registers callback, thereby effectively starting transcription if enabled.
     *
     * @param callback the {@code TranscriptionCallback}
     */
    void registerTranscriptionCallback(TranscriptionCallback callback);

    /**
     * A replacement only reaches the producer created by the next register call.
     */
    void setTranscriptConfiguration(TranscriptConfiguration configuration);

    /**
     * Unregisters the Transcription callback by dereferencing it.
     * <p>
     * The singleton instance is not reset.
     */
    void unregisterTranscriptionCallback();
}
