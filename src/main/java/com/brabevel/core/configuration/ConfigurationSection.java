/*
 * Base for typed configuration sections: each protected getter or setter forwards its key,
 * together with the native section handle held here, to a matching native method in the
 * multiplatform library. Nothing is cached on the Java side, so every read and write goes straight
 * to native code.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

import java.util.List;

class ConfigurationSection {
    /**
     * Handle to the native section; set once in the constructor and passed to every native call.
     */
    private final CppSharedPtr cppConfigurationSection;

    static {
        // Runs when the class is initialized, before any instance exists, so the native methods
        // below are bound before their first use.
        System.loadLibrary("multiplatform");
    }

    public ConfigurationSection(CppSharedPtr cppConfigurationSection) {
        this.cppConfigurationSection = cppConfigurationSection;
    }

    protected boolean getBoolean(String key) {
        return getBoolean0(cppConfigurationSection, key);
    }

    protected float getFloat(String key) {
        // The native side returns a double that is narrowed here, so precision beyond float is
        // lost; a stored 0.1 comes back as 0.1f.
        return (float) getFloat0(cppConfigurationSection, key);
    }

    protected int getInteger(String key) {
        return getInteger0(cppConfigurationSection, key);
    }

    protected String getString(String key) {
        return getString0(cppConfigurationSection, key);
    }

    protected List<String> getStringList(String key) {
        return getStringList0(cppConfigurationSection, key);
    }

    protected void setBoolean(String key, boolean value) {
        setBoolean0(cppConfigurationSection, key, value);
    }

    protected void setFloat(String key, float value) {
        setFloat0(cppConfigurationSection, key, value);
    }

    protected void setInteger(String key, int value) {
        setInteger0(cppConfigurationSection, key, value);
    }

    protected void setString(String key, String value) {
        setString0(cppConfigurationSection, key, value);
    }

    protected void setStringList(String key, List<String> value) {
        setStringList0(cppConfigurationSection, key, value);
    }

    private native boolean getBoolean0(CppSharedPtr configurationSection, String key);

    private native double getFloat0(CppSharedPtr configurationSection, String key);

    private native int getInteger0(CppSharedPtr configurationSection, String key);

    private native String getString0(CppSharedPtr configurationSection, String key);

    private native List<String> getStringList0(CppSharedPtr configurationSection, String key);

    private native void setBoolean0(CppSharedPtr configurationSection, String key, boolean value);

    private native void setFloat0(CppSharedPtr configurationSection, String key, float value);

    private native void setInteger0(CppSharedPtr configurationSection, String key, int value);

    private native void setString0(CppSharedPtr configurationSection, String key, String value);

    private native void setStringList0(CppSharedPtr configurationSection, String key, List<String> value);

    /**
     * Returns true for every instance without consulting the native handle.
     */
    public boolean isValid() {
        return true;
    }

}
