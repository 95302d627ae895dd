package com.ralrelix.sdk.rest;

import java.util.Map;

/**
 * One kind of JSON call (GET, POST, PUT, DELETE) to the server.
 */
public abstract class JsonPostClient<T> {

    public abstract T execute(String url, Map<String, String> params, Object requestObj, Class<T> responseClass);
}
