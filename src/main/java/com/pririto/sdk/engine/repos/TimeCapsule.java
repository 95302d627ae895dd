package com.pririto.sdk.engine.repos;

/**
 * This time capsule is used to store an object and the timestamp of when it was created.
 * Since we know its timestamp, we can deduce its freshness.
 * @param <T> type of the stored data
 */
class TimeCapsule<T> {
    private final long timeStamp;
    T data;

    /**
     * Constructor
     * @param data to store in the capsule
     */
    public TimeCapsule(final T data) {
        this.data = data;
        // The timestamp is wall-clock time taken when the capsule is built. After Gson reads a
        // cached file, it is the restored original time, so age is measured from the first store.
        this.timeStamp = System.currentTimeMillis();
    }

    /**
     * Gets data stored in capsule
     * @return data
     */
    public T getData() {
        return data;
    }

    /**
     * Gets time stamp for time capsule
     * @return time stamp
     */
    public long getTimeStamp() {
        return timeStamp;
    }
}
