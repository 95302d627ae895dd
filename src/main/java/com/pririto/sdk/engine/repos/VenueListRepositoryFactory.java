package com.pririto.sdk.engine.repos;

import android.content.Context;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

import java.io.File;

/**
 * Returns the Singleton instance of {@link VenueListRepository}.
 */
public class VenueListRepositoryFactory {
    public static volatile VenueListRepositoryImpl instance = null;

    /**
     * Singleton VenueListRepository instance creation.
     *
     * @return VenueListRepository that manages a list of {@link VenueInternal} objects
     * @throws MissingContextException if no context is available
     */
    public static VenueListRepository getInstance() throws MissingContextException {
        // Double-checked locking on the volatile field, as in the token factory.
        if (instance == null) {
            synchronized (VenueListRepository.class) {
                if (instance == null) {
                    Context context = ContextProviderModule.getInstance().getContext();
                    File localDirectory = context.getCacheDir();

                    // Create data sources used to retrieve the final VenueList
                    VenueListLocalDataSource localDataSource = new VenueListLocalDataSource(localDirectory);
                    VenueListRemoteDataSource remoteDataSource = new VenueListRemoteDataSource();

                    // Both data sources are built first, so the singleton is published only
                    // complete.
                    instance = new VenueListRepositoryImpl(localDataSource, remoteDataSource);
                }
            }
        }
        return instance;
    }
}
