package com.ralrelix.sdk.cache;

import android.content.SharedPreferences;

import com.ralrelix.sdk.context.ContextHolder;
import com.ralrelix.sdk.errors.SdkException;
import com.ralrelix.sdk.json.JsonMapperHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stores every value as a string in a named shared preferences file; simple boxed types are stored
 * as text, others as JSON.
 */
public final class PreferenceStore<T> implements KeyValueStore<T> {
    public ReentrantLock lock;
    public SharedPreferences prefs;
    public String name;

    public PreferenceStore(String str) {
        this.name = str;
        this.prefs = openPreferences();
        this.lock = new ReentrantLock();
    }

    /**
     * Boxed types are parsed from text, anything else is read as JSON; any failure surfaces as
     * SdkException code 3, and the inner JSON cause is lost because the outer catch rewraps it.
     */
    public final T deserialize(Class<T> cls, String str) {
        try {
            if (cls == String.class) {
                return (T) str;
            }
            if (cls == Long.class) {
                return (T) new Long(Long.parseLong(str));
            }
            if (cls == Double.class) {
                return (T) new Double(Double.parseDouble(str));
            }
            if (cls == Boolean.class) {
                return (T) new Boolean(Boolean.parseBoolean(str));
            }
            if (cls == Integer.class) {
                return (T) new Integer(Integer.parseInt(str));
            }
            try {
                return JsonMapperHolder.getMapper().readValue(cls, str);
            } catch (Exception e) {
                throw new SdkException(3, e);
            }
        } catch (Exception e2) {
            throw new SdkException(3);
        }
    }

    @Override
    public final T get(String str, Class<T> cls) {
        this.lock.lock();
        // The sentinel default tells a missing key apart from a stored value; a value equal to the
        // sentinel text also reads as missing.
        String string = this.prefs.getString(str, "does_not_exist");
        this.lock.unlock();
        if ("does_not_exist".equals(string)) {
            return null;
        }
        return deserialize(cls, string);
    }

    /**
     * Reads without the lock and assumes every stored value is a string; entries that fail to
     * parse throw instead of being skipped.
     */
    public final List<T> getAll(Class<T> cls) {
        Collection values = this.prefs.getAll().values();
        ArrayList<T> arrayList = new ArrayList<>();
        for (String value : (Collection<String>) values) {
            T deserialized = deserialize(cls, value);
            if (deserialized != null) {
                arrayList.add(deserialized);
            }
        }
        return arrayList;
    }

    public final SharedPreferences openPreferences() {
        return ContextHolder.instance.context.getSharedPreferences(this.name, 0);
    }

    @Override
    public final void put(String str, T t) {
        this.lock.lock();
        try {
            SharedPreferences.Editor edit = this.prefs.edit();
            // Only these exact classes go through toString, matching the parse branches in
            // deserialize; subclasses go to JSON.
            if (t.getClass() == String.class || t.getClass() == Long.class || t.getClass() == Double.class || t.getClass() == Boolean.class || t.getClass() == Integer.class) {
                edit.putString(str, t.toString());
            } else {
                String str2;
                try {
                    str2 = JsonMapperHolder.getMapper().writeValueAsString(t);
                } catch (Exception e) {
                    // A serialization failure is swallowed by the outer catch, so the write is
                    // silently dropped and the lock is still released.
                    throw new SdkException(2, e);
                }
                edit.putString(str, str2);
            }
            // apply writes to disk asynchronously; the in-memory preferences update at once.
            edit.apply();
        } catch (Exception e2) {
        }
        this.lock.unlock();
    }

    @Override
    public final void remove(String str) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.remove(str);
        edit.apply();
    }

    public final void clear() {
        this.lock.lock();
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.clear();
        edit.apply();
        this.lock.unlock();
    }

    /**
     * Counts every key in the file, including any written outside this class.
     */
    public final int size2() {
        return this.prefs.getAll().size();
    }
}
