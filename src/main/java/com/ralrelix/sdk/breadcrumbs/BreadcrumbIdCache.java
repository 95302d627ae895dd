package com.ralrelix.sdk.breadcrumbs;

import android.content.SharedPreferences;

import com.ralrelix.protocol.BCFix;
import com.ralrelix.sdk.storage.EncryptedMapStore;

/**
 * BreadcrumbIdCache is a persistent store of breadcrumb data indexed by breadcrumb id
 */
public final class BreadcrumbIdCache extends EncryptedMapStore<BCFix, String> {

    /**
     * Creates the underlying Id cache
     *
     * @param key         The key of the store
     * @param preferences The storage provider that will be used to persist the data
     *
     * @throws Exception Thrown if the underlying store cannot be created
     */
    public BreadcrumbIdCache(
            final String key,
            final SharedPreferences preferences
    ) throws Exception {
        // Entries are stored as BCFix and indexed by the id that keyOf returns.
        super(key, preferences, BCFix.class);
    }

    /**
     * Override used to cache Breadcrumb data by breadcrumb id
     *
     * @param object The object which will be cached by Breadcrumb Id
     *
     * @return The Id of the cached Breadcrumb
     */
    @Override
    public final String getKey(final BCFix object) {
        // Two fixes with the same id share one entry, so the later one replaces the earlier.
        return object.getId();
    }
}
