package com.ralrelix.sdk.storage;

import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.sdk.logging.ComponentLogger;

public final class JsonConverter {

    private final static ComponentLogger log = new ComponentLogger(JsonConverter.class.getName());
    private final JsonMapper mapper;

    public JsonConverter(JsonMapper mapper) {
        this.mapper = mapper;
    }


    /**
     * @param value JSON text
     * @param classType type to read
     * @return a parsed object or null if it cannot be parsed
     */
    public final <T> T fromJson(String value, Class<T> classType) {
        try {
            return mapper.readValue(classType, value);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }
}
