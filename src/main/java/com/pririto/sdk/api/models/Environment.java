package com.pririto.sdk.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * The environment a venue list is requested for; sent to the server by its wire value.
 */
public enum Environment {
    @SerializedName("production")
    PRODUCTION("production"),
    @SerializedName("development")
    DEVELOPMENT("development");

    public final String value;

    Environment(String value) {
        this.value = value;
    }
}
