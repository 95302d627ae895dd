package com.pririto.sdk.engine.transcript;

import androidx.core.util.Pair;

import com.pririto.sdk.engine.jni.NativeTranscription;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

import timber.log.Timber;

/**
 * Singleton object handling the callback to the native Transcript player
 */
class TranscriptionManagerInternal implements TranscriptionManager {

    /**
     * Queue of Strings representing the JSON data in the Transcript queue
     */
    final ConcurrentLinkedQueue<String> transcriptQueue = new ConcurrentLinkedQueue<>();
    /**
     * Semaphore which signals the producer thread that new transcript data is available.
     */
    final Semaphore semaphore = new Semaphore(0);
    /**
     * Native binding; it registers this manager in the constructor and unregisters it in
     * destroy().
     */
    private final NativeTranscription nativeTranscription;
    /**
     * The registered Transcription Callback.
     * <p>
     * This is set to null on unregisterTranscriptionCallback() and set on
     * registerTranscriptionCallback()
     */
    volatile TranscriptionCallback callback;
    /**
     * Strong references to the objects the producer thread holds only weakly
     */
    private TranscriptConfiguration producerConfiguration;
    private TranscriptionCallback activeProducerCallback;
    /**
     * Queue of Transcript chunk pairs, guarded by its own lock
     */
    private final LinkedList<Pair<Long, String>> transcriptChunksQueue;
    /**
     * Transcript configuration object
     */
    TranscriptConfiguration transcriptConfiguration;
    /**
     * Transcript producer
     */
    TranscriptProducerThread transcriptProducerThread;
    /**
     * Transcript consumer
     */
    TranscriptConsumerThread transcriptConsumerThread;

    /**
     * The native callback is registered at construction, but data is dropped until a transcription
     * callback is set.
     */
    public TranscriptionManagerInternal() {
        this.nativeTranscription = new NativeTranscription();
        this.callback = null;
        this.transcriptConfiguration = new TranscriptConfiguration();
        this.transcriptChunksQueue = new LinkedList<>();
        initNativeCallback();
    }

    /**
     * Creates transcript producer thread
     */
    private TranscriptProducerThread createTranscriptProducerThread() {
        TranscriptProducerThread producerThread = new TranscriptProducerThread(transcriptQueue,
                transcriptChunksQueue, semaphore);
        // The weak reference points at the configuration current now, so later
        // setTranscriptConfiguration calls do not reach this thread.
        producerConfiguration = transcriptConfiguration;
        producerThread.configuration = new WeakReference<>(producerConfiguration);
        // Reads the manager's callback field at call time, so after unregistering the text is
        // dropped instead of reaching a stale callback.
        TranscriptionCallback producerCallback =
                (text) -> {

                    // invoke callback if not null
                    TranscriptionCallback transcriptionCallback = callback;
                    if (transcriptionCallback != null) {
                        transcriptionCallback.onTranscriptionReceived(text);
                    }
                };
        // The producer holds this lambda weakly; the manager keeps a strong reference to it.
        activeProducerCallback = producerCallback;
        producerThread.callback = new WeakReference<>(producerCallback);

        return producerThread;
    }

    @Override
    public void destroy() {
        unregisterTranscriptionCallback();
        // Threads are stopped before unbinding, so no native data arrives while they shut down.
        nativeTranscription.unregisterBindingCallback();
    }

    public void initNativeCallback() {
        nativeTranscription.registerBindingCallback(this);
    }

    /**
     * This function does not parse the JSON; it appends the String to the TranscriptQueue.
     * This queue will be picked up and parsed by the transcriptProducerThread.
     */
    public void onNativeTranscriptionReceived(String transcriptJson) {
        // While nothing is registered, payloads are dropped and not queued.
        if (callback != null) {
            transcriptQueue.add(transcriptJson);

            Timber.v("Transcript Manager release permit");
            // One permit per payload wakes the producer blocked in acquire().
            semaphore.release();
        }
    }

    @Override
    public void registerTranscriptionCallback(TranscriptionCallback callback) {
        Timber.v("Registering transcription callback");
        // Registering again first stops the previous pair of threads.
        unregisterTranscriptionCallback();
        this.callback = callback;

        // create the threads
        transcriptProducerThread = createTranscriptProducerThread();
        transcriptConsumerThread =
                new TranscriptConsumerThread(transcriptChunksQueue, (text) -> {

                    // invoke callback if not null
                    TranscriptionCallback transcriptionCallback = this.callback;
                    if (transcriptionCallback != null) {
                        transcriptionCallback.onTranscriptionReceived(text);
                    }
                });

        // prepare the threads
        transcriptQueue.clear();
        // Pending data is cleared before the threads start, so leftovers from an earlier session
        // are never shown.
        transcriptChunksQueue.clear();

        // start the threads
        Timber.v("Starting Transcript threads");
        TranscriptProducerThread producerThread = transcriptProducerThread;
        synchronized (producerThread) {
            // The thread is created under the producer's lock, the same lock stop() takes.
            producerThread.thread = new Thread(producerThread, "b");
            producerThread.thread.start();
        }
        transcriptConsumerThread.start();
    }

    @Override
    public void setTranscriptConfiguration(TranscriptConfiguration transcriptConfiguration) {
        this.transcriptConfiguration = transcriptConfiguration;
    }

    /**
     * Stops the transcript threads and clears the callback.
     */
    @Override
    public void unregisterTranscriptionCallback() {
        Timber.v("Unregistering transcription callback");
        try {
            Timber.v("Attempting to stop producer thread");
            if (transcriptProducerThread != null
                    && transcriptProducerThread.thread.getState() != Thread.State.TERMINATED) {
                Timber.v("Interrupting producer thread");
                TranscriptProducerThread producerThread = transcriptProducerThread;
                synchronized (producerThread) {
                    // The running flag is cleared before the interrupt, so the loop exits even if
                    // the interrupt lands outside a wait.
                    producerThread.stop();
                    producerThread.thread.interrupt();
                }
                Timber.v("Joining producer thread");
                // join waits outside the lock, because the thread's stop() also needs it.
                transcriptProducerThread.thread.join();
                Timber.v("Stopped producer thread");
            }

            Timber.v("Attempting to stop consumer thread");
            if (transcriptConsumerThread != null
                    && transcriptConsumerThread.thread.getState() != Thread.State.TERMINATED) {
                transcriptConsumerThread.stop();
                transcriptConsumerThread.thread.join();
                Timber.v("Stopped consumer thread");
            }
        } catch (InterruptedException e) {
            Timber.i("Unregistering transcript interrupted. Not shut down correctly");
            // Restores the caller's interrupt status; the callback is still cleared below.
            Thread.currentThread().interrupt();
        }
        // Cleared last, so the threads never see it set to null while they are still delivering
        // text.
        callback = null;
    }
}
