/*
 * Makes CachingStore durable. Every put ends in persist, which serialises the value to JSON with
 * the store's JsonMapper, passes it through encode and writes it as a string under the same key.
 * encode and decode return their input unchanged here; EncryptedPreferences overrides them to
 * encrypt. Writes synchronize on the prefs object and are committed with apply, which returns
 * before the data reaches disk.
 */
package com.ralrelix.sdk.storage;

import android.content.SharedPreferences;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.internal.json.JsonWriteException;
import com.ralrelix.sdk.logging.SdkLogger;

import java.io.IOException;

/**
 * Key value store that writes values as JSON into SharedPreferences.
 */
public class SharedPreferenceStore extends CachingStore {
    public static final SdkLogger log = new SdkLogger(SharedPreferenceStore.class.getName());
    final SharedPreferences prefs;
    final JsonMapper mapper;

    public SharedPreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
        this.mapper = new JsonMapper();
    }

    public final void writeStore(SharedPreferences.Editor editor, String key, Object value) throws IOException {
        try {
            String json = this.mapper.writeValueAsString(value);
            editor.putString(key, this.encode(json));
        } catch (JsonWriteException e) {
            log.error(e.getMessage());
            // A JSON failure is rethrown as IOException. By then CachingStore.put has already
            // updated the in-memory cache, so the memory holds the new value even though nothing
            // was written.
            throw new IOException("Json Mapping failed - " + e.getMessage());
        }
    }

    @Override
    public final void persist(String id, Object value) throws IOException {
        synchronized (this.prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            this.writeStore(editor, id, value);

            //Commit to disk asynchronously
            editor.apply();
        }
    }

    public String decode(String value) {
        return value;
    }

    public String encode(String value) {
        return value;
    }

}
