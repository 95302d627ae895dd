/*
 * Builds a JsonConverter around a new JsonMapper on each call; no instance is cached.
 */
package com.ralrelix.sdk.storage;

import com.ralrelix.internal.json.JsonMapper;

public final class JsonMapperFactory {

    public static JsonConverter create() {
        return new JsonConverter(new JsonMapper());
    }
}
