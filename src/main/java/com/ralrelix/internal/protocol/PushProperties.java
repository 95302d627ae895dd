package com.ralrelix.internal.protocol;

/**
 * The push token last obtained (provisional) and the one the server has registered.
 */
public class PushProperties {

    private String provisionalToken;
    private String pushRegistrationId;
    private Boolean enabled;

    public Boolean getEnabled() {
        return enabled;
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
