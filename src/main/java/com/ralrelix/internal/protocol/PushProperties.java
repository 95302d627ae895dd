package com.ralrelix.internal.protocol;

/**
 * The push token last obtained (provisional) and the one the server has registered.
 */
public class PushProperties {

    private String provisionalToken;
    private String pushRegistrationId;
    private Boolean enabled;
    private String senderId;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The sender id of an older push set-up; null once moved to the Firebase token.
     */
    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getProvisionalToken() {
        return provisionalToken;
    }

    public void setProvisionalToken(String provisionalToken) {
        this.provisionalToken = provisionalToken;
    }

    public String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        this.pushRegistrationId = pushRegistrationId;
    }
}
