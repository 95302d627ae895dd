package com.ralrelix.internal.protocol;

/**
 * What the server answers to a registration: the user and the base URLs to use from then on.
 */
public class RegistrationProperties {

    private String userId;
    private String serverBaseUrl;
    private String rootUrl;
    private String apiUrl;
    private String ordersBaseUrl;
    private String staticUrl;

    public boolean registered() {
        return userId != null && !userId.isEmpty();
    }

    public String getUserId() {
        return userId;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getOrdersBaseUrl() {
        return ordersBaseUrl;
    }

    public String getStaticUrl() {
        return staticUrl;
    }
}
