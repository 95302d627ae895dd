/*
 * Stream formats that Gson reads from their short JSON codes; value holds the same code.
 * StreamInternal treats the three codes ending in t as carrying a transcript.
 */
package com.pririto.sdk.engine.models.event;

import com.google.gson.annotations.SerializedName;

/**
 * StreamFormat defines the type of a stream
 */
public enum StreamFormat {
    @SerializedName("live-a")
    LIVE("live-a"),
    @SerializedName("live-at")
    LIVE_TRANSCRIPT("live-at"),
    @SerializedName("ws-a")
    WS_AUDIO("ws-a"),
    @SerializedName("ws-t")
    WS_TRANSCRIPT("ws-t"),
    @SerializedName("ws-at")
    WS_AUDIO_TRANSCRIPT("ws-at");

    public final String value;

    StreamFormat(String value) {
        this.value = value;
    }
}
