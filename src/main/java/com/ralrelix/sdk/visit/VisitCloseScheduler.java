/*
 * Keeps one daemon Timer task armed for the earliest moment any visit should close, across both
 * the VisitTracker and the BeaconVisitManager. Construction, visit or time changes, and each
 * VisitCloseTask run call rescheduleClose. It recomputes the soonest close time and replaces the
 * pending task only when that time moves by more than five seconds. If tracking is disabled or no
 * visits remain, the timer is cancelled and the state reset. The scheduler's monitor guards this
 * state, and VisitCloseTask takes the same monitor.
 */
package com.ralrelix.sdk.visit;

import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;
import com.ralrelix.sdk.beacons.BeaconVisitManager;
import com.ralrelix.sdk.logging.SdkLogger;
import com.ralrelix.sdk.util.Clock;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Given a set of visits to track, will schedule a task to run to close any visits that may
 * need closing
 */
public final class VisitCloseScheduler implements VisitCloseListener {
	
	public final VisitTracker visitTracker;
	
	public VisitCloseTask pendingTask;
	public long scheduledTime;
	public Clock clock;
	public Timer timer;
	public static final SdkLogger log = new SdkLogger(VisitTracker.class.getName());
	public BeaconVisitManager beaconVisitStore;

	public VisitCloseScheduler(Clock clock, VisitTracker visitTracker, BeaconVisitManager beaconVisitStore) {
		this.clock = clock;
		this.visitTracker = visitTracker;
		this.beaconVisitStore = beaconVisitStore;
		rescheduleClose();
	}
	
	@Override
	public void onTimeChanged() {
		rescheduleClose();
	}
	
	@Override
	public void onVisitsChanged() {
		rescheduleClose();
	}

	public void rescheduleClose() {
		synchronized (this) {
			long time = Long.MAX_VALUE;
			long storeCloseTime = Long.MAX_VALUE;
			// When tracking is disabled, any timer is cancelled and its state cleared; a cancelled
			// Timer cannot be reused, so a new one is created on the next schedule.
			if (!visitTracker.enabled.get()) {
				if (timer != null) {
					timer.cancel();
					timer = null;
					pendingTask = null;
					scheduledTime = 0;
				}
				return;
			}
			
			// get closed time of visits
			synchronized (visitTracker.visits) {
				for (InternalBeaconFenceVisit visit : (ArrayList<InternalBeaconFenceVisit>) visitTracker.visits.getVisits()) {
					// A visit closes its exit interval, converted from seconds to milliseconds,
					// after its last sighting. Example: last sighting 1,000,000 ms with a 30 s
					// interval gives 1,030,000.
					time = Math.min(time, visitTracker.exitIntervalSeconds(visit) * 1000L + visit.getDateOfLastSighting());
				}
			}
			// get closed time of beaconVisitStore
			synchronized (beaconVisitStore.visits) {
				for (InternalBeaconFenceVisit visit : (ArrayList<InternalBeaconFenceVisit>) beaconVisitStore.visits.getVisits()) {
					storeCloseTime = Math.min(storeCloseTime, beaconVisitStore.exitIntervalSeconds(visit) * 1000L + visit.getDateOfLastSighting());
				}
			}
			
		    time = Math.min(time, storeCloseTime);

			if (time < Long.MAX_VALUE) {
				boolean timeDifferentEnough = false;
				synchronized (this) {
					long deltaTime = Math.abs(time - scheduledTime);

					// Example: scheduled 1,030,000 and new time 1,033,000 differ by 3,000 ms, so
					// the existing task stays; a gap over 5,000 ms replaces it.
					timeDifferentEnough = (deltaTime > 5000);
				}
				
				if (timeDifferentEnough) {
					VisitCloseTask pending = pendingTask;
					if (pending != null) {
						pending.cancel();
						pendingTask = null;
					}
					pending = new VisitCloseTask(this);
					pendingTask = pending;
					scheduledTime = time;
					if (timer == null) {
						timer = new Timer("GimbalVisitCloser", true);
					}
					time -= clock.now();
					// The absolute close time becomes a delay from now with a 5 ms floor, so a
					// close time already past runs almost at once instead of passing Timer a
					// negative delay, which it rejects.
					timer.schedule(pending, Math.max(5, time));
				}
			} else if (timer != null) {
				timer.cancel();
				timer = null;
				pendingTask = null;
				scheduledTime = 0;
			}
		}
	}

}
