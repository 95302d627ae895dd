package com.ralrelix.sdk.logging;

import com.ralrelix.internal.json.JsonWriter;

public final class JsonWriterLogger {

    /**
     * Returns a new logger on each call, filed under JsonWriter's class name.
     */
    public static ComponentLogger getJsonLogger() {
        return new ComponentLogger(JsonWriter.class.getName());
    }
}
