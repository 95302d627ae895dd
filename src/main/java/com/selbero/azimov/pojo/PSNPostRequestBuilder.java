package com.selbero.azimov.pojo;

import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.services.SocialMessageApi;

/**
 * Sends one of the user's social network messages to the server.
 */
public class PSNPostRequestBuilder {

    private SocialMessage mMessage;

    public PSNPostRequestBuilder setMessage(SocialMessage message) {
        mMessage = message;
        return this;
    }

    public void runRequest() {
        if (mMessage != null) {
            SocialMessageApi.getInstance().postMessage(mMessage);
        }
    }
}
