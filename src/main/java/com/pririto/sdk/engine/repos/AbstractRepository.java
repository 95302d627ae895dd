/*
 * Runs the repeated load behind each repository on a main-looper handler. start posts fetchTask;
 * fetch reads the local source while it reports fresh data, otherwise calls the remote source and
 * writes its result to the local source before passing it on. Each result becomes currentData and
 * is fired as FIELD_DATA, and each error goes to the listeners' onError; either way scheduleNext
 * posts the next fetch after intervalDelay until loopCount fetches have run. A generation counter,
 * bumped by start, turns the callbacks of fetches begun before the latest start into no-ops.
 */
package com.pririto.sdk.engine.repos;

import android.os.Handler;
import android.os.Looper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import timber.log.Timber;

/**
 * Base of the repositories: fetches the data of a request from the local data source while it is
 * fresh, else from the remote one (storing it locally), every interval delay for loop count runs,
 * and fires {@link RepositoryChangeListener#FIELD_DATA} to the listeners.
 * @param <T> The type of value returned
 * @param <V> The type of the request object
 */
public abstract class AbstractRepository<T, V> implements BaseRepository<T, V> {

    public final LocalDataSource<T> localDataSource;
    public final RemoteDataSource remoteDataSource;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    public final Handler handler = new Handler(Looper.getMainLooper());

    public T currentData;
    public V request;
    public int loopCount = INFINITE_LOOP;
    public long intervalDelay = 0L;
    public boolean started = false;
    /** Fetches made since the last start. */
    public int runs = 0;
    /** Incremented on each start so that callbacks of earlier fetches are ignored. */
    private int generation = 0;

    /**
     * One fixed Runnable is kept so that removeCallbacks in start and stop can match and cancel a
     * pending post; a new lambda per post could not be removed.
     */
    public final Runnable fetchTask = this::fetch;

    public AbstractRepository(LocalDataSource<T> localDataSource, RemoteDataSource remoteDataSource) {
        this.localDataSource = localDataSource;
        this.remoteDataSource = remoteDataSource;
    }

    /** Runs one fetch for the current request and schedules the next one. */
    public void fetch() {
        // A post that was already queued when stop ran ends here without fetching.
        if (!started) {
            return;
        }
        runs++;
        // Captured per fetch; if start runs again before this fetch answers, generation differs
        // and the answer is dropped without notifying or rescheduling.
        final int fetchGeneration = generation;
        FetchCallback callback = new FetchCallback() {
            @Override
            public void onSuccess(Object data) {
                if (fetchGeneration != generation) {
                    return;
                }
                onFetched((T) data);
                scheduleNext();
            }

            @Override
            public void onError(String errorMessage, Throwable ex, int code) {
                if (fetchGeneration != generation) {
                    return;
                }
                notifyError(errorMessage, ex);
                scheduleNext();
            }
        };
        // The local path delivers through the same callback as the remote one, so both paths
        // notify listeners and reschedule the same way.
        if (localDataSource.isFresh()) {
            localDataSource.fetch(request, callback);
        } else {
            remoteDataSource.fetch(request, new FetchCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The remote result is stored before it is delivered; a failed store is only
                    // logged and the data still reaches the listeners.
                    localDataSource.setData((T) data, new DataCallback() {
                        @Override
                        public void onSuccess(Object stored) {
                        }

                        @Override
                        public void onError(String errorMessage, Throwable ex, int code) {
                            Timber.w(ex, "Unable to store data locally: %s", errorMessage);
                        }
                    });
                    callback.onSuccess(data);
                }

                @Override
                public void onError(String errorMessage, Throwable ex, int code) {
                    callback.onError(errorMessage, ex, code);
                }
            });
        }
    }

    public void scheduleNext() {
        // With loopCount 3, start sets runs to 0 and fetches run with runs at 1, 2 and 3; after
        // the third, 3 < 3 fails, so exactly three fetches happen. INFINITE_LOOP never stops the
        // loop.
        if (started && (loopCount == INFINITE_LOOP || runs < loopCount)) {
            handler.postDelayed(fetchTask, intervalDelay);
        }
    }

    public void onFetched(T data) {
        currentData = data;
        // A null old value makes PropertyChangeSupport fire even when identical data arrives
        // twice, since it skips only equal non-null old and new values.
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, RepositoryChangeListener.FIELD_DATA, null, data));
    }

    public void notifyError(String errorMessage, Throwable ex) {
        // Each listener is cast to RepositoryChangeListener; addPropertyChangeListener accepts
        // only that type.
        for (PropertyChangeListener listener : changeSupport.getPropertyChangeListeners()) {
            ((RepositoryChangeListener<T>) listener).onError(errorMessage, ex);
        }
    }

    @Override
    public T retrieveCurrentData(boolean local) {
        // With local false and data already fetched, the in-memory currentData is returned;
        // otherwise the local source's stored data is read.
        return local || currentData == null ? localDataSource.getCurrentData() : currentData;
    }

    @Override
    public T retrieveCurrentDataIfFresh() {
        return localDataSource.isFresh() ? localDataSource.getCurrentData() : null;
    }

    @Override
    public long getIntervalDelay() {
        return intervalDelay;
    }

    @Override
    public int getLoopCount() {
        return loopCount;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void setIntervalDelay(long intervalDelay) {
        this.intervalDelay = intervalDelay;
    }

    @Override
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public void setDataRequest(V request) {
        this.request = request;
    }

    @Override
    public void start(V request) {
        setDataRequest(request);
        // Cancels a fetch still waiting from an earlier start so two loops never run side by side.
        handler.removeCallbacks(fetchTask);
        started = true;
        // Makes callbacks of fetches still in flight from the previous start ignore their results.
        generation++;
        runs = 0;
        handler.post(fetchTask);
    }

    @Override
    public void stop() {
        // generation is not bumped here, so a fetch already in flight still reports to listeners
        // but schedules nothing.
        started = false;
        handler.removeCallbacks(fetchTask);
    }

    @Override
    public void destroy() {
        // Clears the local source's in-memory data as well; the next start reads or fetches anew.
        stop();
        localDataSource.destroy();
        currentData = null;
    }

    @Override
    public void addPropertyChangeListener(RepositoryChangeListener<T> listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(RepositoryChangeListener<T> listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
