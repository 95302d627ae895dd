/*
 * Serializable pair of strings, a key and a value, kept in lists by InternalPlace and
 * InternalCommunication. The no-arg constructor leaves both null until the setters are called.
 */
package com.ralrelix.internal.places;

public class InternalAttribute implements java.io.Serializable {

    private String key;
    private String value;

    public InternalAttribute() {
    }

    public InternalAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
