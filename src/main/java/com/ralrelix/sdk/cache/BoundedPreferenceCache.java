/*
 * Keeps values in a named PreferenceStore and limits its growth by wiping the whole store, rather
 * than evicting single entries, once the entry count reaches maxSize. A maxSize of zero or less
 * turns the limit off, as the name-only constructor does.
 */
package com.ralrelix.sdk.cache;

public final class BoundedPreferenceCache<T> implements KeyValueStore<T> {
    public int maxSize;
    public PreferenceStore<T> store;

    public BoundedPreferenceCache(String name) {
        this.maxSize = 0;
        this.store = new PreferenceStore<>(name);
    }

    @Override
    public final void put(String key, T value) {
        int limit = this.maxSize;
        PreferenceStore<T> preferenceStore = this.store;
        // Example: with maxSize 2500 and 2500 stored entries, the next put clears everything, so
        // only the new key remains.
        if (limit > 0) {
            // Once the limit is reached the whole store is cleared before adding
            if (preferenceStore == null ? false : preferenceStore.size() >= limit) {
                preferenceStore.clear();
            }
        }
        this.store = preferenceStore;
        preferenceStore.put(key, value);
    }

    public BoundedPreferenceCache() {
        this.maxSize = 2500;
        this.store = new PreferenceStore<>("proximity.datamasks");
    }

    @Override
    public final void remove(String key) {
        this.store.remove(key);
    }

    @Override
    public final T get(String key, Class<T> type) {
        return this.store.get(key, type);
    }
}
