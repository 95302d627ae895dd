/*
 * Sends an HTTP DELETE through the held client handle, ignoring params, request body and response
 * type, and always returns null.
 */
package com.ralrelix.sdk.rest;

import java.util.HashMap;
import java.util.Map;

public final class DeleteCall extends JsonPostClient {
    public final ClientHandle target;

    public DeleteCall(ClientHandle target) {
        this.target = target;
    }

    @Override
    public final Object execute(String url, Map params, Object requestObj, Class responseClass) {
        // Throws ClassCastException unless the handle is a RestClient.
        RestClient client = (RestClient) target;
        Map<String, String> reqHeaders = new HashMap<>();
        client.addHeaders(reqHeaders);

        client.request(url, null, reqHeaders, "DELETE", null);
        return null;
    }
}
