/*
 * Runs a GET through the held client handle and returns the response as the requested class.
 */
package com.ralrelix.sdk.rest;

import java.util.HashMap;
import java.util.Map;

public final class GetCall<T> extends JsonPostClient<T> {
    public final ClientHandle target;

    public GetCall(ClientHandle target) {
        this.target = target;
    }

    @Override
    public final T execute(String url, Map<String, String> params, Object requestObj, Class<T> responseClass) {
        // A non-null params map goes into the same request argument that the other branch fills
        // with an empty map; unlike the POST, PUT and DELETE calls, addHeaders is never called
        // here.
        if (params != null)
            return ((RestClient) target).request(url, responseClass, params);
        else {
            RestClient client = (RestClient) target;
            Map<String, String> reqHeaders = new HashMap<>();
            return client.request(url, responseClass, reqHeaders);
        }
    }
}
