package com.ralrelix.sdk.visit;

import java.util.TimerTask;

/**
 * Responsible for finding any visits that need to be closed in the VisitTracker and
 * closing them
 * 
 * @see VisitTracker
 * @see VisitCloseScheduler
 */
public final class VisitCloseTask extends TimerTask {
	public final VisitCloseScheduler scheduler;

	public VisitCloseTask(VisitCloseScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public void run() {
		synchronized (scheduler) {
			// Only the task that is still pending resets the bookkeeping, so a superseded task
			// cannot wipe its replacement's state.
			if (this == scheduler.pendingTask) {
				scheduler.pendingTask = null;
				scheduler.scheduledTime = 0;
			}
			try {
				// Check visits for close first and then beacons
				scheduler.visitTracker.closeExpiredVisits();
				scheduler.beaconVisitStore.closeExpiredVisits();
			} finally {
				// In finally, so a failure while closing still schedules the next check.
				scheduler.rescheduleClose();
			}
		}
	}
}
