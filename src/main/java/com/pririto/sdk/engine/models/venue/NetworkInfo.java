/*
 * Holds a venue's network settings as Gson parses them inside a VenueNetwork response. The fields
 * are package-private and have no setters, so code outside this package can only read them.
 * getWebSocketServer is the only getter with logic, choosing between the two server strings.
 */
package com.pririto.sdk.engine.models.venue;

import java.util.List;

public final class NetworkInfo {
    int id;
    int streamPort;
    int haloctlPort;
    String server;
    String serverWs;
    int keepAlive;
    boolean forceCellular;
    String ssid;
    String ssidPassword;
    DeploymentType deploymentType;
    List<String> carriers;
    String updatedAt;

    public List<String> getCarriers() {
        return carriers;
    }

    public DeploymentType getDeploymentType() {
        return deploymentType;
    }

    public int getHaloctlPort() {
        return haloctlPort;
    }

    public int getId() {
        return id;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public String getServer() {
        return server;
    }

    public String getServerWs() {
        return serverWs;
    }

    public String getSsid() {
        return ssid;
    }

    public String getSsidPassword() {
        return ssidPassword;
    }

    public int getStreamPort() {
        return streamPort;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Falls back to server when serverWs is null or only whitespace. For example, serverWs = " "
     * with server = "s1" returns "s1", so the result is null only when serverWs is unusable and
     * server is null as well.
     */
    public String getWebSocketServer() {
        if (serverWs == null || serverWs.isBlank()) {
            return server;
        }
        return serverWs;
    }

    public boolean isForceCellular() {
        return forceCellular;
    }

    @Override
    public String toString() {
        return "NetworkInfo{" +
                "id=" + id +
                ", streamPort=" + streamPort +
                ", haloctlPort=" + haloctlPort +
                ", server='" + server + '\'' +
                ", serverWs='" + serverWs + '\'' +
                ", keepAlive=" + keepAlive +
                ", forceCellular=" + forceCellular +
                ", ssid='" + ssid + '\'' +
                ", ssidPassword='" + ssidPassword + '\'' +
                ", carriers=" + carriers +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
