package com.ralrelix.sdk.callback;

/**
 * Outcome of a server call: the answer, or the HTTP status (0 when unreachable) and message.
 */
public interface ResultListener {

    void onSuccess(Object result);

    void onFailure(int statusCode, String response);
}
