/*
 * Lazily builds one shared SecurityCheckManagerImpl and returns it on every call.
 */
package com.pririto.sdk.engine.security;

public class SecurityCheckManagerModule {

    public static final Object lock = new Object();

    public volatile static SecurityCheckManagerImpl instance;

    public static SecurityCheckManager getInstance() {
        if (instance == null) { // for speed
            synchronized (lock) {
                // Rechecked under the lock so racing threads create only one instance.
                if (instance == null) {
                    instance = new SecurityCheckManagerImpl();
                }
            }
        }

        return instance;
    }

}
