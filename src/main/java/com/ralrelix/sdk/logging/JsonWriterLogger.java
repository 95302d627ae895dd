package com.ralrelix.sdk.logging;

import com.ralrelix.internal.json.JsonMapper;

public final class JsonWriterLogger {

    /**
     * Returns a new logger on each call, filed under the JSON mapper's class name.
     */
    public static ComponentLogger getJsonLogger() {
        return new ComponentLogger(JsonMapper.class.getName());
    }
}
