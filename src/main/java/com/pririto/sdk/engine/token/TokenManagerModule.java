/*
 * Lazily builds one shared TokenManagerImpl, taking the lock on every call, so racing callers get
 * the same instance.
 */
package com.pririto.sdk.engine.token;

public class TokenManagerModule {
    public static final Object lock = new Object();

    public volatile static TokenManagerImpl instance;

    public static TokenManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new TokenManagerImpl();
            }

            return instance;
        }
    }
}
