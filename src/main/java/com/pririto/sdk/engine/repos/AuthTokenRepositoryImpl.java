package com.pririto.sdk.engine.repos;

import com.pririto.sdk.engine.models.AuthToken;

import java.util.concurrent.TimeUnit;

/**
 * Repository for retrieving a {@link AuthToken}. This retrieves the Token details from both the
 * {@link AuthTokenLocalDataSource} and the {@link AuthTokenRemoteDataSource}, as needed.
 */
public class AuthTokenRepositoryImpl extends AbstractRepository<AuthToken, AuthTokenRequest> implements AuthTokenRepository {

    public AuthTokenRepositoryImpl(AuthTokenLocalDataSource localDataSource, AuthTokenRemoteDataSource remoteDataSource) {
        super(localDataSource, remoteDataSource);

        // These run after the super constructor, so the token repository uses one loop with a 10
        // second interval (10,000 ms).
        setLoopCount(1);
        setIntervalDelay(TimeUnit.SECONDS.toMillis(10));
    }

    @Override
    public long getExpirationTime() {
        // The expiration time is the cache duration of the local data source, so both always
        // agree.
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

    /**
     * Method to set Expiration time
     * @param duration Expiration duration
     */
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
    public AuthToken retrieveCurrentData() {
        // The no-argument form always asks for local data, passing true.
        return retrieveCurrentData(true);
    }

    /** Clears the in-memory cache of the local data source and of this repository. */
    @Override
    public void clearCache() {
        ((AuthTokenLocalDataSource) localDataSource).timeCapsule = null;
        // This clears memory only; the cache file on disk is kept and is loaded again when a new
        // local data source is constructed.
        currentData = null;
    }
}
