/*
 * Gives access to LongWrapper values held in an ObjectStore, which is opened with the given
 * Context under one fixed store name.
 */
package com.ralrelix.sdk.s1;

import android.content.Context;

import com.ralrelix.sdk.m.ObjectStore;
import com.qsl.faar.service.cache.privateapi.LongWrapper;

public final class LongValueStore {

    public final ObjectStore<LongWrapper> store;

    public LongValueStore(Context context) {
        store = new ObjectStore<>(context, "com.qsl.faar.cache.KeyValue", LongWrapper.class);
    }
}
