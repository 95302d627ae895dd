/*
 * Holds one event: its venue, title, time window, allowed output devices and its mixes, each with
 * its own streams. Callers get the mixes either as the internal list or as a copied list typed as
 * Mix. They can also look up a stream, or the mix that holds it, by stream id across all mixes.
 */
package com.pririto.sdk.engine.models.event;

import com.pririto.sdk.api.models.AudioOutputDevice;
import com.pririto.sdk.api.models.EventMedia;
import com.pririto.sdk.api.models.Mix;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * EventMediaInternal contains the event data with its mixes and streams.
 */

public class EventMediaInternal implements EventMedia {
    String id;
    int venueId;
    String eventTitle;
    List<AudioOutputDevice> allowedOutputTypes;
    Date startTime;
    Date endTime;
    /**
     * Must be non-null for getMixList and both finders, which copy it or iterate over it.
     */
    List<MixInternal> mixes;
    Date updatedAt;
    
    public String getId() {
        return id;
    }
    
    public int getVenueId() {
        return venueId;
    }
    
    @Override
    public String getEventTitle() {
        return eventTitle;
    }
    
    @Override
    public List<AudioOutputDevice> getAllowedOutputTypes() {
        return allowedOutputTypes;
    }
    
    @Override
    public Date getStartTime() {
        return startTime;
    }
    
    @Override
    public Date getEndTime() {
        return endTime;
    }
    
    public List<MixInternal> getMixes() {
        return mixes;
    }
    
    /**
     * Gets mixlist as MixInternal details
     *
     * @return mixlist
     */
    @Override
    public List<Mix> getMixList() {
        // Copies into a new list typed as the Mix interface, so adding or removing entries there
        // leaves the event's own list unchanged; the mix objects themselves are shared.
        return new ArrayList<>(this.mixes);
    }
    
    @Override
    public Date getUpdatedAt() {
        return updatedAt;
    }
    
    /**
     * Scans the mixes in order, and each mix's streams in order, returning the first mix that
     * holds a matching id, or null if none does. A stream id found in two mixes resolves to the
     * earlier mix.
     */
    public MixInternal findMixFromStreamId(String streamId) {
        for (MixInternal m : mixes) {
            for (StreamInternal s : m.streams) {
                if (s.streamId.equals(streamId)) {
                    return m;
                }
            }
        }
        return null;
    }
    
    /**
     * Uses the same scan order as findMixFromStreamId but returns the matching stream itself. With
     * duplicate ids, both methods therefore resolve to the same first match.
     */
    public StreamInternal findStream(String streamId) {
        for (MixInternal m : mixes) {
            for (StreamInternal s : m.streams) {
                if (s.streamId.equals(streamId)) {
                    return s;
                }
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        return "EventMedia{" +
                "id='" + id + '\'' +
                ", venueId=" + venueId +
                ", eventTitle='" + eventTitle + '\'' +
                ", allowedOutputTypes=" + allowedOutputTypes +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", mixes=" + mixes +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
