package com.pririto.sdk.engine.repos;

import android.content.Context;

import com.pririto.sdk.engine.providers.ContextProviderModule;
import com.pririto.sdk.exceptions.MissingContextException;

import java.io.File;

/**
 * Builds the {@link AuthTokenRepository} including the corresponding sub-repositories.
 */
public final class AuthTokenRepositoryFactory {
    public static volatile AuthTokenRepositoryImpl instance = null;

    /**
     * Singleton AuthTokenRepository instance creation.
     *
     * @return AuthTokenRepository that manages a {@link AuthToken} object
     * @throws MissingContextException if no context is available
     */
    public static AuthTokenRepository getInstance() throws MissingContextException {
        // Double-checked locking. The volatile field makes the unlocked first read see a fully
        // built instance.
        if (instance == null) {
            synchronized (AuthTokenRepository.class) {
                if (instance == null) {
                    // Throws when no context is registered, and instance stays null so a later
                    // call can try again.
                    Context context = ContextProviderModule.getInstance().getContext();
                    File localDirectory = context.getCacheDir();

                    // Create data sources used to retrieve the final AuthToken
                    AuthTokenLocalDataSource localDataSource = new AuthTokenLocalDataSource(localDirectory);
                    AuthTokenRemoteDataSource remoteDataSource = new AuthTokenRemoteDataSource();

                    // Only assigned after both data sources exist, so a constructor failure leaves
                    // no half-built singleton.
                    instance = new AuthTokenRepositoryImpl(localDataSource, remoteDataSource);
                }
            }
        }
        return instance;
    }
}
