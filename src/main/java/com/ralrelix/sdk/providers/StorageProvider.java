/*
 * A process-wide singleton created on first use. getInstance is synchronized, so concurrent first
 * calls still build only one instance. Every caller then shares the one SightingCache.
 */
package com.ralrelix.sdk.providers;

import com.ralrelix.sdk.sighting.SightingCache;

/**
 * Holds the process's cache of the latest sighting per beacon.
 */
public final class StorageProvider {

    private static StorageProvider instance;

    private final SightingCache sightingCache = new SightingCache();

    public static synchronized StorageProvider getInstance() {
        if (instance == null) {
            instance = new StorageProvider();
        }
        return instance;
    }

    public SightingCache getSightingCache() {
        return sightingCache;
    }
}
