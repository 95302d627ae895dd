package com.pririto.sdk.engine.repos;

import com.pririto.sdk.engine.models.event.EventMediaInternal;

/**
 * Interface used by the {@link EventMediaRepositoryImpl} class.
 */
public interface EventMediaRepository extends BaseRepository<EventMediaInternal, EventMediaRequest> {

    /**
     * EventMediaRepository is used to listen for changes in repository data.
     * This listener notifies the observer about a {@link #FIELD_DATA} as an {@link EventMediaInternal} object.
     */
    abstract class RepositoryChangeListener extends BaseRepository.RepositoryChangeListener<EventMediaInternal> {

        /**
         * Constructor
         * @param listenerName of listener
         */
        public RepositoryChangeListener(String listenerName) {
            // An explicit name is required; this listener has no default constructor.
            super(listenerName);
        }
    }
}
