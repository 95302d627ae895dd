package com.pririto.sdk.engine.repos;

import android.content.Context;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

import java.io.File;

/** Returns the Singleton instance of {@link VenueNetworkRepository}. */
public final class VenueNetworkRepositoryFactory {
    public static volatile VenueNetworkRepositoryImpl instance = null;

    /**
     * Singleton VenueNetworkRepository instance creation.
     *
     * @return VenueNetworkRepository that manages a {@link VenueNetwork} object
     * @throws MissingContextException if no context is available
     */
    public static VenueNetworkRepository getInstance() throws MissingContextException {
        // Double-checked locking; the volatile field makes the unlocked read see a fully built
        // instance.
        if (instance == null) {
            synchronized (VenueNetworkRepository.class) {
                if (instance == null) {
                    Context context = ContextProviderModule.getInstance().getContext();
                    File localDirectory = context.getCacheDir();

                // Create data sources used to retrieve the final VenueNetwork
                VenueNetworkLocalDataSource localDataSource = new VenueNetworkLocalDataSource(localDirectory);
                VenueNetworkRemoteDataSource remoteDataSource = new VenueNetworkRemoteDataSource();

                    // Assigned only after both data sources are created, so a failure leaves
                    // instance null for a retry.
                    instance = new VenueNetworkRepositoryImpl(localDataSource, remoteDataSource);
                }
            }
        }
        return instance;
    }
}
