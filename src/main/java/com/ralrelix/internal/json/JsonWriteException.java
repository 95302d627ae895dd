/*
 * Checked exception that JsonMapper.writeValueAsString throws, with the serialization failure as
 * its cause.
 */
package com.ralrelix.internal.json;

public class JsonWriteException extends Exception {
    public JsonWriteException(Throwable cause) {
        super(cause);
    }
}
