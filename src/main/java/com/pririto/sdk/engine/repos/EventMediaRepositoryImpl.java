/*
 * Joins an event-media local and remote data source in the shared repository base, driven by
 * EventMediaRequest. Expiration reads and writes the local source's cache duration, so both are
 * one value; the other overrides only forward to the base class.
 */
package com.pririto.sdk.engine.repos;

import com.pririto.sdk.engine.models.event.EventMediaInternal;

import java.util.concurrent.TimeUnit;

/**
 * Repository for retrieving a {@link EventMediaInternal}. This retrieves the Event Media details from both the
 * {@link EventMediaLocalDataSource} and the {@link EventMediaRemoteDataSource}, as needed.
 */
public class EventMediaRepositoryImpl extends AbstractRepository<EventMediaInternal, EventMediaRequest> implements EventMediaRepository {

    public EventMediaRepositoryImpl(EventMediaLocalDataSource localDataSource, EventMediaRemoteDataSource remoteDataSource) {
        super(localDataSource, remoteDataSource);

        // Polling interval of 5 seconds, i.e. 5000 ms; the loop count is left at the base class
        // setting.
        setIntervalDelay(TimeUnit.SECONDS.toMillis(5));
    }

    @Override
    public long getExpirationTime() {
        return localDataSource.getCacheDuration();
    }

    @Override
    public long getIntervalDelay() {
        return super.getIntervalDelay();
    }

    @Override
    public int getLoopCount() {
        return super.getLoopCount();
    }

    @Override
    public boolean isStarted() {
        return super.isStarted();
    }

    @Override
    public void setExpirationTime(long duration) {
        localDataSource.setCacheDuration(duration);
    }

    @Override
    public void setIntervalDelay(long intervalDelay) {
        super.setIntervalDelay(intervalDelay);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public EventMediaInternal retrieveCurrentData() {
        // Always passes true, so the no-argument call takes the local path of the two-argument
        // form.
        return retrieveCurrentData(true);
    }
}
