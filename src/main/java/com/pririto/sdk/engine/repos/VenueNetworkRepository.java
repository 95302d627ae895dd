package com.pririto.sdk.engine.repos;

import com.pririto.sdk.engine.models.venue.VenueNetwork;

/**
 * Interface used by the {@link VenueNetworkRepositoryImpl} class.
 */
public interface VenueNetworkRepository extends BaseRepository<VenueNetwork, VenueNetworkRequest> {

    /**
     * VenueNetworkRepository is used to listen for changes in repository data.
     * This listener notifies the observer about a {@link #FIELD_DATA} as a {@link VenueNetwork} object.
     */
    abstract class RepositoryChangeListener extends BaseRepository.RepositoryChangeListener<VenueNetwork> {

        /**
         * Constructor
         * @param listenerName of listener
         */
        public RepositoryChangeListener(String listenerName) {
            // An explicit name is required; there is no default constructor.
            super(listenerName);
        }
    }
}
