/*
 * Binds AbstractRepository to venue lists and keeps the environment and expiry settings on the
 * VenueListLocalDataSource instead of on the repository.
 */
package com.pririto.sdk.engine.repos;

import com.pririto.sdk.api.models.Environment;
import com.pririto.sdk.engine.models.venue.VenueInternal;

import java.util.List;

/**
 * Repository for retrieving a list of {@link VenueInternal}. This retrieves the venues from both the
 * {@link VenueListLocalDataSource} and the {@link VenueListRemoteDataSource}, as needed.
 */
public class VenueListRepositoryImpl extends AbstractRepository<List<VenueInternal>, VenueListRequestInternal> implements VenueListRepository {

    public VenueListRepositoryImpl(VenueListLocalDataSource localDataSource, VenueListRemoteDataSource remoteDataSource) {
        super(localDataSource, remoteDataSource);
    }

    /**
     * The cast holds because the constructor accepts only a VenueListLocalDataSource.
     */
    @Override
    public Environment getEnvironment() {
        return ((VenueListLocalDataSource) localDataSource).environment;
    }

    @Override
    public void setEnvironment(Environment environment) {
        ((VenueListLocalDataSource) localDataSource).environment = environment;
    }

    /**
     * The expiry is the local source's cache duration in milliseconds, which its isFresh uses to
     * decide between local and remote fetches.
     */
    @Override
    public long getExpirationTime() {
        return localDataSource.getCacheDuration();
    }

    @Override
    public void setExpirationTime(long duration) {
        localDataSource.setCacheDuration(duration);
    }

    /**
     * Always reads the local source's stored list, even when a newer currentData is held in
     * memory.
     */
    @Override
    public List<VenueInternal> retrieveCurrentData() {
        return retrieveCurrentData(true);
    }
}
