/*
 * Base transition rules: advance, awaiting and arrival keep the current state, which PickupMonitor
 * treats as a rejected action, while complete maps a non-final state to COMPLETED or CANCELLED.
 */
package com.ralrelix.sdk.pickup;

import com.ralrelix.android.Pickup;
import com.ralrelix.android.PickupManager;
import com.ralrelix.internal.orders.InternalPickup;

public class PickupState {
	public Pickup.State advance(InternalPickup pickup) {
		return pickup.getState();
	}

	public Pickup.State setAwaiting(InternalPickup pickup, boolean awaiting) {
		return pickup.getState();
	}

	public Pickup.State arrive(InternalPickup pickup, boolean arrived) {
		return pickup.getState();
	}

	public Pickup.State complete(final InternalPickup pickup, final PickupManager.PickupCompletionReason pickupCompletionReason) {
		Pickup.State result = pickup.getState();
		// A final state is returned as it is, so a second completion reads as unchanged.
		if (result == Pickup.State.CANCELLED || result == Pickup.State.COMPLETED) {
			return result;
		}

		// FULFILLED and OTHER complete the pickup; any other reason cancels it.
		switch (pickupCompletionReason) {
			case FULFILLED:
			case OTHER:
				result = Pickup.State.COMPLETED;
				break;

			default:
				result = Pickup.State.CANCELLED;
				break;
		}

		return result;
	}
}
