/*
 * Checked exception that JsonMapper.readValue throws, with the runtime parse failure as its cause.
 */
package com.ralrelix.internal.json;

public class JsonReadException extends Exception {
    public JsonReadException(Throwable cause) {
        super(cause);
    }
}
