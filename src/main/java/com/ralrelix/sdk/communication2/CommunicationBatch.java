/*
 * Plain data holder that bundles a list of communications with a place and a start and end time,
 * all publicly writable.
 */
package com.ralrelix.sdk.communication2;

import com.ralrelix.internal.communication.InternalCommunication;
import com.ralrelix.internal.places.InternalPlace;

import java.util.List;

public final class CommunicationBatch {
    public List<InternalCommunication> communications;
    public InternalPlace place;
    public Long startTime;
    public Long endTime;
}
