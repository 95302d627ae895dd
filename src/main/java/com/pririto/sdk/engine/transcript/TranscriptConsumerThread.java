package com.pririto.sdk.engine.transcript;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * This class is responsible for sending the text to the TranscriptionCallback to be displayed in the UI.
 */
public final class TranscriptConsumerThread implements Runnable {
    /**
     * AtomicBoolean specifying the state of the thread
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * A {@code List<Pair<Long, String>>} of chunk pairs, and this the source of truth
     */
    public final WeakReference chunksQueue;
    /**
     * Thread reference
     */
    public Thread thread;
    /**
     * Callback object used to pass the text to the UI
     */
    public TranscriptionCallback callback;

    /**
     * Both fields are weak; the queue stays alive only while the manager holds it.
     */
    public TranscriptConsumerThread(LinkedList chunksQueue, TranscriptionCallback callback) {
        this.chunksQueue = new WeakReference<>(chunksQueue);
        this.callback = callback;
    }

    /**
     * Pulls a chunk from the queue, passes it to the CallBack, and sleeps the thread for the duration
     * of the chunk.
     */
    public final void consumeNextChunk() throws InterruptedException {

        long sleepMs = 0;
        // lock for thread safety
        synchronized (chunksQueue.get()) {

            // wait for chunksQueue to be written to
            while (((LinkedList) chunksQueue.get()).isEmpty()) {
                chunksQueue.get().wait();
            }

            // check to see if the chunksQueue is not empty and play the transcript
            if (!((LinkedList) chunksQueue.get()).isEmpty()) {
                // Always true after the wait loop, and kept only as a guard.
                Timber.v("Transcript loop started. Queue size: %s",
                        ((LinkedList) chunksQueue.get()).size());

                // remove the first element from chunksQueue
                Pair<Long, String> chunkPair =
                        (Pair<Long, String>) ((LinkedList) chunksQueue.get()).remove();
                // first is the display time in milliseconds, and second is the text.
                Timber.v("Processing Pair. Duration: " + chunkPair.first + " Transcript: " +
                        chunkPair.second);

                // send the chunk to the callback display the UI
                callback.onTranscriptionReceived(chunkPair.second);

                // keep the duration so the sleep happens after the lock is released
                sleepMs = chunkPair.first;
            }
        }

        // sleep the thread for the duration before moving on
        Thread.sleep(sleepMs);
    }

    /**
     * Clears the running flag and interrupts the thread
     */
    public final synchronized void stop() {
        // The interrupt ends a wait() or sleep() at once with InterruptedException.
        clearRunningFlag();
        thread.interrupt();
    }

    public final synchronized void start() {
        thread = new Thread(this, "a");
        thread.start();
    }

    /**
     * Handles consistently resetting the {@code running} field.
     */
    public final synchronized void clearRunningFlag() {
        if (running.get()) {
            running.set(false);
        }
    }

    @Override
    public final void run() {
        running.set(true);
        while (running.get()) {
            try {
                consumeNextChunk();
            } catch (InterruptedException e) {
                Timber.v("Transcript Consumer Interrupted");
                // The interrupt status is restored, then the loop exits.
                clearRunningFlag();
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Dropped on exit so the thread no longer keeps the callback.
        callback = null;
    }
}
