package com.qsl.faar.protocol;

/**
 * The push token of this installation as the server keeps it.
 */
public class UserPushDetail {

    private String platform;
    private String token;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
