package com.pririto.sdk.engine.repos;

import com.pririto.sdk.api.models.Environment;
import com.pririto.sdk.engine.models.venue.VenueInternal;

import java.util.List;

/**
 * Interface used by the VenueListRepositoryImpl class.
 */
public interface VenueListRepository extends BaseRepository<List<VenueInternal>, VenueListRequestInternal> {

    /** Returns the current environment that the Venue Event Place list is using. */
    Environment getEnvironment();

    /**
     * Sets the current environment to use.
     *
     * @param environment to be used
     */
    void setEnvironment(Environment environment);

    /**
     * RepositoryChangeListener is used to listen for changes in repository data. This listener notifies
     * the observer about a {@link #FIELD_DATA} as a {@code List<VenueInternal>} object.
     */
    abstract class RepositoryChangeListener extends BaseRepository.RepositoryChangeListener<List<VenueInternal>> {

        /**
         * Constructor
         * @param name of listener
         */
        public RepositoryChangeListener(String name) {
            super(name);
        }

        /** Default constructor. */
        public RepositoryChangeListener() {
            // Uses the shared default name, with a timestamp suffix added by the base class.
            super(DEFAULT_LISTENER_NAME);
        }
    }
}
