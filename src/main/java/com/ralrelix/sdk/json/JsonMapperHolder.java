package com.ralrelix.sdk.json;

import com.ralrelix.internal.json.JsonMapper;

public final class JsonMapperHolder {
    /**
     * Static, unsynchronized and null until something assigns it.
     */
    public static JsonMapper mapper;
}
