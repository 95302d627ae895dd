/*
 * Holds one lazily created ClientPackageVerifier. The first getInstance call builds it under lock,
 * and every later call returns that same object typed as ClientVerificationManager.
 */
package com.pririto.sdk.engine.verification;

import verification.ClientPackageVerifier;

public class ClientVerificationManagerModule {

    public static volatile ClientPackageVerifier instance;
    public static final Object lock = new Object();

    public static ClientVerificationManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ClientPackageVerifier();
            }
            return instance;
        }
    }
}
