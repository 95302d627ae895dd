package com.pririto.sdk.engine.repos;

/**
 * The local, persisted layer of a repository.
 * @param <T> type of the stored data
 */
public abstract class LocalDataSource<T> {
    /**
     * How long stored data stays fresh, in milliseconds; 0 means it is never fresh.
     */
    protected long cacheDuration = BaseRepository.NO_EXPIRATION;

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    public abstract void destroy();

    public abstract T getCurrentData();

    public abstract Boolean isFresh();

    public abstract void setData(T data, DataCallback cb);

    /**
     * Delivers the stored data for the request.
     */
    public void fetch(Object request, DataCallback cb) {
        cb.onSuccess(getCurrentData());
    }
}
