/*
 * Handles the reply to a push-detail delete request. On success it clears the provisional token in
 * the stored push properties and saves them back. On error it logs the message. In both cases it
 * then passes the outcome on to the wrapped callback.
 */
package com.ralrelix.sdk.push;

import com.ralrelix.internal.protocol.PushProperties;
import com.ralrelix.sdk.scheduling.ResponseCallback;

public final class DeleteTokenCallback implements ResponseCallback<Void> {

    /*
     * This class is responsible for
     * Clearing the stored provisional token once the server deleted it
     * Logging any errors
     */

    public final PushConfig registrar;
    public final ResponseCallback callback;

    public DeleteTokenCallback(PushConfig registrar, ResponseCallback callback) {
        this.registrar = registrar;
        this.callback = callback;
    }

    @Override
    public void onError(int statusCode, String message) {
        PushConfig.errorLog.logger.error("Failed to send delete registration ID to server: {}", new Object[]{message});
        callback.onError(statusCode, message);
    }

    @Override
    public void onSuccess(Void result) {
        // The properties are read, changed and written back as a whole; the registered ID is left
        // as it was.
        PushProperties props = registrar.preferences.getPushProperties();
        props.setProvisionalToken(null);
        registrar.preferences.setPushProperties(props);

        callback.onSuccess(null);
    }
}
