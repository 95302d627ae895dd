package com.pririto.sdk.engine.transcript;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pririto.sdk.engine.models.RawTranscript;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * This class is a producer thread for a producer/consumer queue paradigm to make transcript handling
 * more controllable by the SDK, and to ensure non-blocking handling Transcript JSON from the "native"
 * code.
 * <p>
 * This uses weak references to the two queues: <code>queue, chunksQueue</code>.
 */
public final class TranscriptProducerThread implements Runnable {
    /**
     * Runnable state
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * {@code Queue<String>} holding the raw transcript payloads
     */
    public final WeakReference queue;
    /**
     * {@code List<Pair<Long, String>>} for the producer for storing pair chunks
     */
    public final WeakReference chunksQueue;
    /**
     * Semaphore used to block until transcript payloads arrive
     */
    public final WeakReference semaphore;
    /**
     * Thread reference
     */
    public Thread thread;
    /**
     * Default transcript configuration, held strongly for the weak reference below
     */
    private final TranscriptConfiguration defaultConfiguration = new TranscriptConfiguration();
    /**
     * Transcript configuration
     */
    public WeakReference configuration = new WeakReference<>(defaultConfiguration);
    /**
     * Callback for displaying transcripts to the UI
     */
    public WeakReference callback = null;

    public TranscriptProducerThread(Queue queue, List chunksQueue, Semaphore semaphore) {
        this.queue = new WeakReference<>(queue);
        this.chunksQueue = new WeakReference<>(chunksQueue);
        this.semaphore = new WeakReference<>(semaphore);
    }

    /**
     * This is the core method of the producer thread, responsible for taking "raw" transcript JSON
     * from the queue, parsing it into chunks, and storing it in chunksQueue.
     * <p>
     * Note that <code>chunksQueue</code> is used as the source of truth for the state of the
     * producer. To signal that and kick the Consumer Thread, use chunksQueue.notifyAll() seen in
     * <code>addChunk</code>.
     */
    public final void processNextTranscript() throws InterruptedException {

        // lock the raw transcript queue for thread safety
        synchronized (queue.get()) {

            // wait for raw transcript JSON to be written to
            while (((Queue) queue.get()).isEmpty()) {
                // The queue lock is held while waiting on the semaphore; a payload added without a
                // permit would not wake it.
                Timber.v("Transcript producer waiting");
                ((Semaphore) semaphore.get()).acquire();
                Timber.v("Transcript producer working");
            }

            // Each pass removes exactly one payload, matching one permit.
            String transcriptJson = ((Queue<String>) queue.get()).remove();
            // Malformed JSON gives null and the payload is skipped.
            RawTranscript rawTranscript = parseTranscript(transcriptJson);

            if (rawTranscript != null) {
                Timber.v("Sorting transcript: %s", rawTranscript.toString());
                // Text that is blank or made of whitespace only produces nothing.
                if (rawTranscript.getText() != null && !rawTranscript.getText().isBlank()) {
                    Timber.v("Sorting transcript text: %s", rawTranscript.getText());

                    // if the transcript configuration is set to true, process the transcript,
                    // otherwise pass the text straight to the callback
                    if (((TranscriptConfiguration) configuration.get()).getProcessTranscriptThroughput()) {
                        Timber.v("Attempting to produce transcript");
                        produceChunks(rawTranscript);
                    } else {
                        if (callback.get() != null) {
                            TranscriptionCallback transcriptCallback =
                                    (TranscriptionCallback) callback.get();
                            transcriptCallback.onTranscriptionReceived(rawTranscript.getText());
                        }
                    }
                }
            }
        }
    }

    /**
     * Interrupt should be called after this method to stop the thread
     */
    public final synchronized void stop() {
        if (running.get()) {
            running.set(false);
        }
    }

    @Override
    public final void run() {
        running.set(true);
        while (running.get()) {
            try {
                Timber.v("Transcript Producer sorting");
                processNextTranscript();
            } catch (InterruptedException e) {
                Timber.v("Transcript Producer Interrupted");
                // A stop() clears running and an interrupt breaks the wait, so the thread exits
                // within one pass.
                stop();
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * Converts a transcript JSON to a {@code RawTranscript}.
     */
    public static RawTranscript parseTranscript(String entryData) {
        RawTranscript retValue = null;
        try {
            Timber.v("ParseTranscript: Attempting to parse transcript json: %s", entryData);
            retValue = new Gson().fromJson(entryData, RawTranscript.class);
            // If the JSON is empty or the literal null, fromJson returns null and the payload
            // is skipped.
            Timber.v("ParseTranscript: New raw transcript value: %s", retValue);
        } catch (JsonSyntaxException e) {
            Timber.w("Unable to parse transcription JSON");
        }
        return retValue;
    }

    /**
     * Process the raw transcript and break it into chunks, producing output chunks with the
     * following:
     * <li>Per-chunk interval derived from the duration of audio output</li>
     * <li>Transcript text</li>
     *
     * @param rawTranscript a {@code RawTranscript}
     *                      <p>
     *                      This relies on the platform resources (weak references) being referenced in <code>addChunk()</code>
     *                      to exist.
     */
    public final void produceChunks(RawTranscript rawTranscript) {
        // Splits on single whitespace characters, so double spaces make empty words, and each one
        // adds a space to the chunk.
        String[] words = rawTranscript.getText().split("\\s");
        if (words.length > 0) {
            // The chunk interval is audio microseconds to milliseconds, times the multiplier,
            // divided by the word count. For example, 2,000,000 µs with multiplier 0.9 and 10
            // words gives 2000 × 0.9 / 10 = 180 ms. Each chunk gets this value times its word
            // count.
            long interval = (long) ((rawTranscript.getOutputDurationMicro() / (double) 1000) *
                    ((TranscriptConfiguration) configuration.get()).getIntervalMultiplier() /
                    words.length);
            StringBuilder chunk = new StringBuilder();
            int chunkWords = 0;

            Timber.v("Producing transcript chunks: %s,words: %s, with words length: %s",
                    rawTranscript, Arrays.toString(words), String.valueOf(words.length));
            for (String word : words) {
                if (word != null) {
                    // include space and next word in length
                    if (chunk.length() + 1 + word.length() <=
                            ((TranscriptConfiguration) configuration.get()).getChunkSize()) {
                        chunk.append(" ").append(word);
                        chunkWords++;

                        // end of a sentence without hitting max character length
                        if (word.endsWith(".") || word.endsWith("!") || word.endsWith("?") ||
                                word.endsWith("。") || word.endsWith("！") || word.endsWith("？") ||
                                word.endsWith("…")) {
                            chunk.append("\n\n");
                        }
                    }

                    // we need to split the chunk
                    else {
                        if (chunk.length() > 0) {
                            addChunk(interval * chunkWords, chunk.toString());
                        }
                        // The word that overflowed starts the next chunk; if it is longer than the
                        // limit, it goes out alone.
                        chunk = new StringBuilder(" " + word);
                        chunkWords = 1;
                    }
                } else {
                    Timber.w("Found null word in transcript: %s", rawTranscript);
                }
            }

            // handle the last word in the raw transcript if the StringBuilder isn't empty
            if (!chunk.toString().isBlank()) {
                addChunk(interval * chunkWords, chunk.toString());
            }
        }
        else
        {
            Timber.w("Producing a blank transcript: %s", rawTranscript);
        }
    }

    /**
     * Add the transcript chunk to the <code>chunksQueue</code> ensuring it is done in a lock to
     * maintain synchronization.
     *
     * @param duration  {@code long} representing the chunk duration
     * @param chunkText {@code String} representing the text
     *                  <p>
     *                  This relies on the platform resources (weak references) being referenced in <code>produceChunks()</code>
     *                  to exist.
     */
    public final void addChunk(long duration, String chunkText) {
        // synchronized should ensure notifyAll() is the last method called after queue is updated
        synchronized (chunksQueue.get()) {
            // notifyAll runs while the lock is held, so the consumer wakes only after the add is
            // visible.
            Timber.v("Adding chunk: %s, Interval: %s", chunkText, duration);
            Pair<Long, String> chunkPair = new Pair<>(duration, chunkText);
            ((List) chunksQueue.get()).add(chunkPair);
            chunksQueue.get().notifyAll();
        }
    }
}
