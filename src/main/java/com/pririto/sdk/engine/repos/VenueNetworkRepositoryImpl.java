package com.pririto.sdk.engine.repos;

import com.pririto.sdk.engine.models.venue.VenueNetwork;

/**
 * Repository for retrieving a {@link VenueNetwork}. This retrieves the venue details from both the
 * {@link VenueNetworkLocalDataSource} and the {@link VenueNetworkRemoteDataSource}, as needed.
 */
public class VenueNetworkRepositoryImpl extends AbstractRepository<VenueNetwork, VenueNetworkRequest> implements VenueNetworkRepository {

    public VenueNetworkRepositoryImpl(VenueNetworkLocalDataSource localDataSource, VenueNetworkRemoteDataSource remoteDataSource) {
        super(localDataSource, remoteDataSource);
    }

    @Override
    public long getExpirationTime() {
        return localDataSource.getCacheDuration();
    }

    @Override
    public void setExpirationTime(long duration) {
        localDataSource.setCacheDuration(duration);
    }

    @Override
    public VenueNetwork retrieveCurrentData() {
        return retrieveCurrentData(true);
    }
}
