/*
 * Map of values by key, backed by a preference store and meant to be subclassed by
 * BreadcrumbStore. Several methods cast this to BreadcrumbStore to reach its prefs, mapper, type,
 * codec and current transaction. get reads through the in-memory map; on a miss it loads, decodes
 * and parses the JSON stored under id.toString(), and caches a hit. store and remove open a
 * transaction, delegate to the matching WithTransaction method and close the transaction in
 * finally. storeWithTransaction writes to the map first, then, holding a lock on prefs, checks
 * that the given transaction is the store's current one before putting the encoded JSON into its
 * editor.
 */
package com.ralrelix.sdk.storage;

import android.content.SharedPreferences;

import com.ralrelix.internal.json.JsonWriteException;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps the transactional behaviour of a preference backed store with some
 * map like functionality.
 *
 */
public abstract class TransactionalStore<K, V> {

    private ConcurrentHashMap<K, V> map;

    public TransactionalStore() {
        this.map = new ConcurrentHashMap<K, V>();
    }

    /**
     * Updates memory only and never touches preferences; a null value makes ConcurrentHashMap
     * throw NullPointerException.
     */
    public final void put(K id, V value) {
        if (id == null) {
            throw new IllegalArgumentException("id cannot be null");
        }

        map.put(id, value);
    }

    public final V get(K id) {
        if (id == null) {
            throw new IllegalArgumentException("id cannot be null");
        }

        V value = map.get(id);
        if (value == null) {
            BreadcrumbStore<K, V> store = (BreadcrumbStore<K, V>) this;
            String key = id.toString();
            String raw = store.decode(store.prefs.getString(key, null));
            // A missing key, or a decode that returns null, gives null and caches nothing.
            if (raw != null) {
                try {
                    value = store.mapper.readValue(store.type, raw);
                } catch (Exception e) {
                    BreadcrumbStore.log.error(e.getMessage());
                }

                if (value != null) {
                    put(id, value);
                }
            }
        }

        return value;
    }

    public final void store(V value) throws IOException {
        BreadcrumbStore.EditorTransaction trx = ((BreadcrumbStore<K, V>) this).openTransaction();
        try {
            this.storeWithTransaction(trx, value);
        } finally {
            // Closing in finally means the transaction is closed even when the write throws
            // IOException.
            trx.close();
        }
    }

    public final void remove(K id) throws IOException {
        BreadcrumbStore.EditorTransaction trx = ((BreadcrumbStore<K, V>) this).openTransaction();
        try {
            this.removeWithTransaction(trx, id);
        } finally {
            trx.close();
        }
    }

    public final void storeWithTransaction(StoreTransaction transaction, V value) throws IOException {
        // We're storing both persistently and in memory map.
        put(keyOf(value), value);
        BreadcrumbStore<K, V> store = (BreadcrumbStore<K, V>) this;
        synchronized (store.prefs) {
            BreadcrumbStore.EditorTransaction current = store.currentTransaction;
            // The in-memory put above has already happened when this check throws
            // IllegalStateException for a transaction that is not current.
            if (transaction != current) {
                throw new IllegalStateException("Transaction in not the current transaction");
            }
            SharedPreferences.Editor editor = current.editor;
            try {
                // The preference key is keyOf(value).toString(), the same form get builds from
                // id.toString(), so get can find a stored value after a restart.
                editor.putString(store.keyOf(value).toString(), store.encode(store.mapper.writeValueAsString(value)));
            } catch (JsonWriteException e) {
                BreadcrumbStore.log.error("Json Mapping failed");
                throw new IOException("Json Mapping failed", e);
            }
        }
    }

    public abstract Iterator<V> valueIterator() throws IOException;

    public abstract void removeWithTransaction(StoreTransaction transaction, K id) throws IOException;

    public abstract K keyOf(V value);

    public static class StoreTransaction {
    }
}
