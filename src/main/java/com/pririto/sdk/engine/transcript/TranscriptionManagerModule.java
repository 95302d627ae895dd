package com.pririto.sdk.engine.transcript;

/**
 * Singleton provider for {@code transcriptionManager}.
 */
public class TranscriptionManagerModule {
    /**
     * Object lock to make the module thread-safe
     */
    protected static final Object lock = new Object();

    /**
     * Lazy-loaded instance of the class
     */
    public volatile static TranscriptionManager instance;

    /**
     * Destroy and set <code>instance</code> to null.
     * <p>
     * The target lifetime of <code>instance</code> is not global.
     */
    public static void destroyInstance() {
        // Throws NullPointerException when there is no instance.
        synchronized (lock) {
            instance.destroy();
            instance = null;
        }
    }

    /**
     * A call after destroyInstance builds a new manager and registers it with the native side
     * again.
     */
    public static TranscriptionManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new TranscriptionManagerInternal();
            }

            return instance;
        }
    }
}
