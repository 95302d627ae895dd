/*
 * Writer that accumulates everything written into a public StringBuilder, which can be read
 * through toString or builder.
 */
package com.ralrelix.sdk.io;

import java.io.Serializable;
import java.io.Writer;

public final class StringBuilderWriter extends Writer implements Serializable {
    public final StringBuilder builder;

    public StringBuilderWriter() {
        this.builder = new StringBuilder(4);
    }

    public final Writer append(char value) {
        builder.append(value);
        return this;
    }

    public final String toString() {
        return builder.toString();
    }

    /**
     * Null strings and arrays are ignored here, whereas append(CharSequence) hands null to
     * StringBuilder, which appends the text "null".
     */
    public final void write(String str) {
        if (str != null) {
            builder.append(str);
        }
    }

    public final void write(char[] buffer, int offset, int len) {
        if (buffer != null) {
            builder.append(buffer, offset, len);
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    public final Writer append(CharSequence value) {
        builder.append(value);
        return this;
    }

    public final Writer append(CharSequence value, int start, int end) {
        builder.append(value, start, end);
        return this;
    }

    /**
     * close and flush do nothing, so the writer stays usable after close.
     */
    public final void close() {
    }

    public final void flush() {
    }
}
