/*
 * Adapts a native key-value store to typed Java getters and setters, with two separate key spaces.
 * Plain entries are always written as strings: numbers and booleans in their string forms and
 * objects as Gson JSON, and the typed getters parse the result of getString back. Common entries
 * go through separate native calls that hold doubles and strings, so booleans and longs are
 * encoded as doubles. Reads catch native failures and fall back to a fixed value per type, while
 * writes let failures propagate.
 */
package com.brabevel.core.db;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.CppSharedPtr;

public final class InternalKeyValueStore implements KeyValueStore {
    /**
     * Handle passed as the first argument to every native call below.
     */
    private final CppSharedPtr nativeRef;
    /**
     * One Gson instance serializes objects for both the plain and the common key space.
     */
    private final Gson gson;

    public InternalKeyValueStore(CppSharedPtr nativeRef) {
        this.nativeRef = nativeRef;
        this.gson = new Gson();
    }

    @Override
    public final void deleteValue(String key) {
        deleteValue0(this.nativeRef, key);
    }

    @Override
    public final boolean getBoolean(String key) {
        // A missing key or a failed read gives null from getString, which becomes false.
        String value = this.getString(key);
        if (value == null) {
            return false;
        } else {
            try {
                // parseBoolean is true only for "true" in any letter case, so a stored "1" or
                // "yes" reads as false.
                return Boolean.parseBoolean(value);
            } catch (NumberFormatException exception) {
                Plog.w("Can not parse stored boolean");
                return false;
            }
        }
    }

    @Override
    public final boolean getCommonBoolean(String key) {
        double storedValue;
        try {
            // 0.0 is the native default for a missing key; it is not equal to 1.0, so a missing
            // key reads as false.
            storedValue = this.getCommonDoubleValue0(this.nativeRef, key, 0.0);
        } catch (Error | Exception exception) {
            Plog.w("Error retrieving common value with key = " + key + " \n Error =  " + exception.getMessage());
            return false;
        }

        // putCommonBoolean writes exactly 1.0 or 0.0, so only 1.0 counts as true.
        return storedValue == 1.0;
    }

    @Override
    public final double getCommonDouble(String key) {
        try {
            // Double.MIN_VALUE, the smallest positive double, is the missing-key default and also
            // what the catch returns, so callers cannot tell the two cases apart.
            return this.getCommonDoubleValue0(this.nativeRef, key, Double.MIN_VALUE);
        } catch (Error | Exception exception) {
            Plog.w("Error retrieving common value with key = " + key + " \n Error =  " + exception.getMessage());
            return 4.9E-324;
        }
    }

    @Override
    public final long getCommonLong(String key) {
        double storedValue;
        try {
            // The default is Long.MIN_VALUE as a double, and the cast on return turns it back into
            // Long.MIN_VALUE, the same value the catch returns.
            storedValue = this.getCommonDoubleValue0(this.nativeRef, key, -9.223372036854776E18);
        } catch (Error | Exception exception) {
            Plog.w("Error retrieving common value with key = " + key + " \n Error =  " + exception.getMessage());
            return -9223372036854775808L;
        }

        // The cast truncates toward zero, so a stored 2.9 reads back as 2.
        return (long) storedValue;
    }

    @Override
    public final Object getCommonObject(String key, Class type) {
        // Reads the common key space, so it pairs with putCommonObject and not with putObject.
        String json = this.getCommonString(key);

        try {
            return this.gson.fromJson(json, type);
        } catch (JsonSyntaxException exception) {
            Plog.w("Could not parse persisted object. Error message: " + exception.getMessage());
            return null;
        }
    }

    @Override
    public final String getCommonString(String key) {
        try {
            // Native failures, including Errors, are logged with the key and turned into null.
            return this.getCommonStringValue0(this.nativeRef, key);
        } catch (Error | Exception exception) {
            Plog.w("Error retrieving common value with key = " + key + " \n Error =  " + exception.getMessage());
            return null;
        }
    }

    @Override
    public final double getDouble(String key) {
        String value = this.getString(key);
        if (value == null) {
            // A missing key and unparsable text both return Double.MIN_VALUE, the same fallback
            // that getCommonDouble uses.
            return 4.9E-324;
        } else {
            try {
                // Parses the String.valueOf form that putDouble writes, so "2.5" comes back as
                // 2.5; text such as "abc" throws and falls through to the fallback.
                return Double.parseDouble(value);
            } catch (NumberFormatException exception) {
                Plog.w("Can not parse stored double");
                return 4.9E-324;
            }
        }
    }

    @Override
    public final long getLong(String key) {
        String value = this.getString(key);
        if (value == null) {
            // Long.MIN_VALUE marks a missing or unreadable value, so a stored Long.MIN_VALUE looks
            // the same to the caller.
            return -9223372036854775808L;
        } else {
            try {
                // A stored double string such as "2.5" fails parseLong and returns the fallback.
                return Long.parseLong(value);
            } catch (NumberFormatException exception) {
                Plog.w("Can not parse stored long");
                return -9223372036854775808L;
            }
        }
    }

    @Override
    public final Object getObject(String key, Class type) {
        // Pairs with putObject; a key written with putCommonObject lives in the other key space
        // and is not found here.
        String json = this.getString(key);

        try {
            return this.gson.fromJson(json, type);
        } catch (JsonSyntaxException exception) {
            Plog.w("Could not parse persisted object. Error message: " + exception.getMessage());
            return null;
        }
    }

    @Override
    public final String getString(String key) {
        try {
            return this.getValue0(this.nativeRef, key);
        } catch (Error | Exception exception) {
            Plog.w("Error retrieving value with key = " + key + " \n Error =  " + exception.getMessage());
            return null;
        }
    }

    @Override
    public final void putBoolean(String key, boolean value) {
        // Stored as "true" or "false", which getBoolean parses back.
        String stringValue = Boolean.toString(value);
        this.putValue0(this.nativeRef, key, stringValue);
    }

    @Override
    public final void putCommonBoolean(String key, boolean value) {
        double doubleValue = value ? 1.0 : 0.0;
        this.putCommonDoubleValue0(this.nativeRef, key, doubleValue);
    }

    @Override
    public final void putCommonDouble(String key, double value) {
        this.putCommonDoubleValue0(this.nativeRef, key, value);
    }

    @Override
    public final void putCommonLong(String key, long value) {
        // The long widens to double for the native call, and getCommonLong casts it back.
        this.putCommonDoubleValue0(this.nativeRef, key, value);
    }

    @Override
    public final void putCommonObject(String key, Object value, Class type) {
        // Gson serializes using the given type rather than only the runtime class of value.
        String json = this.gson.toJson(value, type);
        this.putCommonStringValue0(this.nativeRef, key, json);
    }

    @Override
    public final void putCommonString(String key, String value) {
        this.putCommonStringValue0(this.nativeRef, key, value);
    }

    @Override
    public final void putDouble(String key, double value) {
        String stringValue = String.valueOf(value);
        this.putValue0(this.nativeRef, key, stringValue);
    }

    @Override
    public final void putLong(String key, long value) {
        String stringValue = String.valueOf(value);
        this.putValue0(this.nativeRef, key, stringValue);
    }

    @Override
    public final void putObject(String key, Object value, Class type) {
        String json = this.gson.toJson(value, type);
        this.putValue0(this.nativeRef, key, json);
    }

    @Override
    public final void putString(String key, String value) {
        this.putValue0(this.nativeRef, key, value);
    }

    private native void deleteValue0(CppSharedPtr nativeRef, String key);

    private native double getCommonDoubleValue0(CppSharedPtr nativeRef, String key, double defaultValue);

    private native String getCommonStringValue0(CppSharedPtr nativeRef, String key);

    private native String getValue0(CppSharedPtr nativeRef, String key);

    private native void putCommonDoubleValue0(CppSharedPtr nativeRef, String key, double value);

    private native void putCommonStringValue0(CppSharedPtr nativeRef, String key, String value);

    private native void putValue0(CppSharedPtr nativeRef, String key, String value);

    static {
        // Loads the native library when the class initializes, before any native method here can
        // run.
        System.loadLibrary("multiplatform");
    }
}
