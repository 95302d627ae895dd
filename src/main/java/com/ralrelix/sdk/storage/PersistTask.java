/*
 * Wraps one PersistListener call as a Runnable that can be handed to any executor: run passes the
 * stored key and value to onPersist.
 */
package com.ralrelix.sdk.storage;

/**
 * Runnable that hands a key and value to a {@link PersistListener}.
 */
public final class PersistTask implements Runnable {
    private final PersistentStore<?, ?>.Owner owner;
    private final PersistListener listener;
    private final Object value;
    private final String key;

    public PersistTask(PersistentStore<?, ?>.Owner owner, PersistListener listener, String key, Object value) {
        this.owner = owner;
        this.listener = listener;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            this.listener.onPersist(this.key, this.value);
        } catch (Exception e) {
            // Any exception from the listener is caught here, and only the listener's class name
            // is logged, through the owning store's logger, so run never throws.
            this.owner.getStore().log.error("Unable to persist " + this.listener.getClass().getName());
        }
    }
}
