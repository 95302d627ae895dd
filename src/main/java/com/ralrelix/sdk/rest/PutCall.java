/*
 * Sends requestObj as an HTTP PUT through the held client handle; params and responseClass are
 * ignored and the result is always null.
 */
package com.ralrelix.sdk.rest;

import com.ralrelix.internal.json.JsonMapper;

import java.util.HashMap;
import java.util.Map;

public final class PutCall extends JsonPostClient {
    public final ClientHandle target;

    public PutCall(ClientHandle target) {
        this.target = target;
    }

    @Override
    public final Object execute(String url, Map params, Object requestObj, Class responseClass) {
        // Throws ClassCastException unless the handle is a RestClient.
        RestClient client = (RestClient) target;
        Map<String, String> reqHeaders = new HashMap<>();
        client.addHeaders(reqHeaders);

        JsonMapper.toString(requestObj, 4);

        client.request(url, null, reqHeaders, "PUT", requestObj);
        return null;
    }
}
