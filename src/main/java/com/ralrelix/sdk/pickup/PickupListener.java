/*
 * Callbacks for a pickup entering a place, which comes with the place, or leaving one;
 * PickupMonitor turns them into setArrived true or false.
 */
package com.ralrelix.sdk.pickup;

import com.ralrelix.internal.orders.InternalPickup;
import com.ralrelix.internal.orders.PickupPlace;

public interface PickupListener {
	void onPlaceEntered(InternalPickup pickup, PickupPlace place);

	void onPlaceExited(InternalPickup pickup);
}
