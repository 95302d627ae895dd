/*
 * Runs the processing chain and hands the constraints it produces to a PlaceEventDispatcher. In a
 * full cycle, runCycle offers the chain's primary input to each step in order until one declines,
 * then calls the chain's reverse pass, records timing in the chain's shared CycleStats and logs
 * it. processEvent skips the forward pass: the chain's FallbackHandler collects constraints from
 * one sample, and then the reverse pass runs. setListener must be called before either method
 * yields a constraint.
 */
package com.ralrelix.sdk.pipeline;

import com.ralrelix.sdk.location.Constraint;
import com.ralrelix.sdk.core.CycleRunner;
import com.ralrelix.sdk.core.LocationHandler;
import com.ralrelix.sdk.location.LocationSample;
import com.ralrelix.sdk.core.SyncTask;

import java.util.ArrayList;
import java.util.List;

public final class ChainRunner implements CycleRunner {
	public final ProcessingChain chain;

	public SyncTask syncTask;
	public PlaceEventDispatcher listener;

	public ChainRunner(ProcessingChain chain) {
		this.chain = chain;
	}

	@Override
	public void runCycle() {
        List<Constraint> locationFenceChangeEvents = new ArrayList<Constraint>();
        ProcessingChain locationEventHandlers = this.chain;
        CycleStats cycleStats = locationEventHandlers.cycleStats;
        cycleStats.startTime = cycleStats.clock.now();

        // The count goes up before the average is computed below, so that division always has a
        // count of at least one.
        cycleStats.cycleCount++;

        // a step runs only while every step before it let the cycle go on
        boolean isROIfilter = true;
        // Every step is still visited after one returns false; only its accepts call is skipped.
        // Each step that is called may add to the shared constraint list.
        for (LocationHandler eventHandler : locationEventHandlers.steps)
        {
            if(isROIfilter)
            {
                isROIfilter = eventHandler.accepts(locationEventHandlers.primaryInput, locationFenceChangeEvents);
            }
        }

        // The reverse pass runs even when the forward pass stopped early, and its time counts
        // toward this cycle.
        locationEventHandlers.runReverse();
        long currentTime = cycleStats.clock.now();
        long currentCycleTime = currentTime - cycleStats.startTime;
        cycleStats.totalTime += currentCycleTime;

        // The clock difference is divided by 1e3 and logged in seconds, so 2500 is logged as 2.5.
        CycleStats.logger.log.info("Current cycle time: {} sec", new Object[]{currentCycleTime / 1e3d});
        CycleStats.logger.log.info("Total cycle count: {}", new Object[]{cycleStats.cycleCount});
        // totalTime / cycleCount is whole-number long division done before the division by 1e3: a
        // total of 5001 over 2 cycles gives 2500, logged as 2.5.
        CycleStats.logger.log.info("Average cycle time: {} sec", new Object[]{cycleStats.totalTime / cycleStats.cycleCount / 1e3d});

        if(!locationFenceChangeEvents.isEmpty()) {
            for(Constraint locationFenceChangeEvent : locationFenceChangeEvents)
                listener.handleLocationEvent(locationFenceChangeEvent);
        }

	}

	@Override
	public void runAll() {
		// Unwinds the steps from last to first with the secondary input; no constraints are
		// gathered here.
		for (int i = this.chain.steps.size() - 1; i >= 0; i--) {
			this.chain.steps.get(i).unwind(this.chain.secondaryInput);
		}
	}

	@Override
	public void processEvent(LocationSample sourceEvent) {
		List<Constraint> events = new ArrayList<Constraint>();
		// Constraints are gathered before the reverse pass and dispatched only after it.
		this.chain.holder.collect(events, sourceEvent);
		this.chain.runReverse();
        if(!events.isEmpty()) {
            for(Constraint locationFenceChangeEvent : events)
                listener.handleLocationEvent(locationFenceChangeEvent);
        }
	}

	@Override
	public SyncTask getSyncTask() {
		return syncTask;
	}

	public void setSyncTask(SyncTask syncTask) {
		this.syncTask = syncTask;
	}

	@Override
	public void setListener(PlaceEventDispatcher listener) {
		this.listener = listener;
	}
}
