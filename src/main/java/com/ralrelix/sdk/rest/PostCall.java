/*
 * Sends requestObj as an HTTP POST through the held client handle and returns the response as
 * responseClass; params is ignored.
 */
package com.ralrelix.sdk.rest;

import com.ralrelix.internal.json.JsonMapper;

import java.util.HashMap;
import java.util.Map;

public final class PostCall<T> extends JsonPostClient<T> {
    public final ClientHandle target;

    public PostCall(ClientHandle target) {
        this.target = target;
    }

    @Override
    public final T execute(String url, Map<String, String> params, Object requestObj, Class<T> responseClass) {
        RestClient client = (RestClient) target;
        Map<String, String> reqHeaders = new HashMap<>();
        // The map filled by addHeaders is the same map passed to request below; the cast above
        // throws ClassCastException for a handle that is not a RestClient.
        client.addHeaders(reqHeaders);
        JsonMapper.toString(requestObj, 4);
        return client.request(url, responseClass, reqHeaders, "POST", requestObj);
    }
}
