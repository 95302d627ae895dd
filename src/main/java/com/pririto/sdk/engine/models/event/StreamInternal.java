/*
 * Holds one stream's settings as read from event data: its ids, format, description, buffer size,
 * fixed and dynamic latency, and update time. It also reports whether its format carries a
 * transcript.
 */
package com.pririto.sdk.engine.models.event;

import com.pririto.sdk.api.models.Stream;

import java.util.Date;

/**
 * StreamInternal contains the data of a stream: its format, buffer size and latency settings
 */

public class StreamInternal implements Stream {
    /**
     * Separate from streamId; EventMediaInternal's lookups match on streamId, not on this field.
     */
    String id;
    
    String streamId;
    
    String ccid;
    
    /**
     * A null format makes hasTranscription return false.
     */
    StreamFormat format;
    
    String description;
    
    int ioBufferSize;
    
    int minLatency;
    
    int redundancyLatency;
    
    /**
     * Holds an object reference that can be null when no dynamic latency was set; the getter
     * returns it as is.
     */
    DynamicInfo dynamicLatency;
    
    Date updatedAt;

    public String getCcid() {
        return ccid;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public DynamicInfo getDynamicLatency() {
        return dynamicLatency;
    }

    public StreamFormat getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public int getIoBufferSize() {
        return ioBufferSize;
    }

    public int getMinLatency() {
        return minLatency;
    }

    public int getRedundancyLatency() {
        return redundancyLatency;
    }

    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Whether the stream carries a transcript
     * returns true if the StreamFormat is live-at, ws-t or ws-at
     */
    @Override
    public boolean hasTranscription() {
        // Only LIVE_TRANSCRIPT, WS_TRANSCRIPT and WS_AUDIO_TRANSCRIPT give true; LIVE, WS_AUDIO
        // and a null format give false. For example, ws-at gives true and ws-a gives false.
        return format == StreamFormat.LIVE_TRANSCRIPT || format == StreamFormat.WS_TRANSCRIPT
                || format == StreamFormat.WS_AUDIO_TRANSCRIPT;
    }

    @Override
    public String toString() {
        return "StreamInternal{" +
                "id='" + id + '\'' +
                ", streamId='" + streamId + '\'' +
                ", ccid='" + ccid + '\'' +
                ", format=" + format +
                ", description='" + description + '\'' +
                ", ioBufferSize=" + ioBufferSize +
                ", minLatency=" + minLatency +
                ", redundancyLatency=" + redundancyLatency +
                ", dynamicLatency=" + dynamicLatency +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
