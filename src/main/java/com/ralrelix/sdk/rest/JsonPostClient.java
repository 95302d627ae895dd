package com.ralrelix.sdk.rest;

import com.ralrelix.sdk.scheduling.ResponseCallback;

import java.util.Map;

/**
 * One kind of JSON call (GET, POST, PUT, DELETE) to the server.
 */
public abstract class JsonPostClient<T> {

    public abstract T execute(String url, Map<String, String> params, Object requestObj, Class<T> responseClass);

    public T get(String url, Map<String, String> params, Class<T> responseClass) {
        return execute(url, params, null, responseClass);
    }

    public T post(String url, Object requestObj, Class<T> responseClass) {
        return execute(url, null, requestObj, responseClass);
    }

    /**
     * Makes the call and reports its answer, or the HTTP status (0 when unreachable) and message, to the callback.
     */
    public void send(String url, Object requestObj, Class<T> responseClass, ResponseCallback<T> callback) {
        T answer;
        try {
            answer = execute(url, null, requestObj, responseClass);
        } catch (RestException e) {
            callback.onError(e.statusCode, e.body);
            return;
        }
        callback.onSuccess(answer);
    }
}
