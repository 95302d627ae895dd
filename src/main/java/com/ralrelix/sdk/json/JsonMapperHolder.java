package com.ralrelix.sdk.json;

import com.ralrelix.internal.json.JsonMapper;

public final class JsonMapperHolder {
    /**
     * Static, unsynchronized and null until something assigns it.
     */
    public static JsonMapper mapper;

    /**
     * The shared mapper, made on first use.
     */
    public static synchronized JsonMapper getMapper() {
        if (mapper == null) {
            mapper = new JsonMapper();
        }
        return mapper;
    }
}
