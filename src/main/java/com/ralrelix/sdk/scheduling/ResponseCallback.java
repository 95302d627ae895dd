/*
 * Receives a request outcome: status code and message, or typed response.
 */
package com.ralrelix.sdk.scheduling;

public interface ResponseCallback<T> {

    void onError(int statusCode, String errorMessage);

    void onSuccess(T resp);
}
