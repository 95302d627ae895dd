/*
 * Holds an ordered list of LocationHandler steps, the FallbackHandler, the shared CycleStats and
 * two Event2 inputs that a runner feeds to those steps. ChainRunner reads these fields and calls
 * runReverse after every forward pass and after every single sample.
 */
package com.ralrelix.sdk.pipeline;

import com.ralrelix.sdk.core.LocationHandler;
import com.ralrelix.sdk.events.Event2;
import com.ralrelix.sdk.logging.SdkLogger;

import java.util.ArrayList;
import java.util.List;

public final class ProcessingChain {
    public static final SdkLogger logger = new SdkLogger((ProcessingChain.class).getName());
    public final FallbackHandler holder;
    public final ArrayList<LocationHandler> steps;
    public final CycleStats cycleStats;
    public Event2 primaryInput;
    public Event2 secondaryInput;

    public ProcessingChain(List<LocationHandler> handlers, FallbackHandler holder, CycleStats cycleStats,
                           Event2 primaryInput, Event2 secondaryInput) {
        this.holder = holder;
        this.cycleStats = cycleStats;
        this.primaryInput = primaryInput;
        this.secondaryInput = secondaryInput;
        // The handlers are copied into a new list, so later changes to the caller's list do not
        // change the steps.
        this.steps = new ArrayList<LocationHandler>(handlers);
    }

    public final void runReverse() {
        // Visits the steps from last to first, giving each the current primary input, which is
        // read on every call because the field is mutable.
        for(int i = steps.size() - 1; i >= 0; --i) {
            steps.get(i).handleEventReverse(this.primaryInput);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Chain:");
        sb.append(System.getProperty("line.separator"));

        return sb.toString();
    }
}
