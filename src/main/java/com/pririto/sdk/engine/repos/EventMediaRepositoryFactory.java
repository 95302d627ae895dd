package com.pririto.sdk.engine.repos;

import android.content.Context;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

import java.io.File;

/**
 * Returns the Singleton instance of {@link EventMediaRepository}.
 */
public class EventMediaRepositoryFactory {
    public static volatile EventMediaRepositoryImpl instance = null;

    /**
     * Singleton EventMediaRepository instance creation.
     *
     * @return EventMediaRepository that manages a {@link EventMediaInternal} object
     * @throws MissingContextException if no context is available
     */
    public static EventMediaRepository getInstance() throws MissingContextException {
        // Unlike the other factories, every call takes the lock, including after the instance
        // exists.
        synchronized (EventMediaRepository.class) {
            if (instance == null) {
                // If no context is registered this throws inside the lock, and instance stays
                // null.
                Context context = ContextProviderModule.getInstance().getContext();
                File localDirectory = context.getCacheDir();

                // Create data sources used to retrieve the final EventMedia
                EventMediaLocalDataSource localDataSource = new EventMediaLocalDataSource(localDirectory);
                EventMediaRemoteDataSource remoteDataSource = new EventMediaRemoteDataSource();

                instance = new EventMediaRepositoryImpl(localDataSource, remoteDataSource);
            }
        }
        return instance;
    }
}
